package ch.veltavan.swt;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Widget;

/**
 * Ties the life of an SWT resource (image, color, font) that the code created to a widget:
 * <code>SwtResource.bind(image).toLifecycleOf(widget)</code> disposes the image when the widget is
 * disposed.
 */
public final class SwtResource<R extends Resource>
{
  private final R resource;

  private SwtResource(R resource)
  {
    this.resource = resource;
  }

  public static <R extends Resource> SwtResource<R> bind(R resource)
  {
    return new SwtResource<>(resource);
  }

  /**
   * Disposes the resource when the widget is disposed (at once if it already is).
   *
   * @return the resource
   */
  public R toLifecycleOf(Widget widget)
  {
    if (widget.isDisposed())
    {
      resource.dispose();
    }
    else
    {
      widget.addDisposeListener(event -> resource.dispose());
    }
    return resource;
  }
}
