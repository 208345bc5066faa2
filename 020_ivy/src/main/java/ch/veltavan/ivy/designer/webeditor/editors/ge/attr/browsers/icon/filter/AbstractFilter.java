package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowserCanvas;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractFilter implements IIconFilter
{
  public enum FilterMode {And, Or};
  
  private IconBrowserCanvas fIconBrowserCanvas;
  
  /**
   * Constructing a filter registers it with the canvas at once: And mode adds it as an And filter,
   * and any other mode, including null, adds it as an Or filter.
   */
  public AbstractFilter(IconBrowserCanvas iconBrowserCanvas, FilterMode filterMode)
  {
    super();
    fIconBrowserCanvas = iconBrowserCanvas;
    if (FilterMode.And.equals(filterMode))
    {
      fIconBrowserCanvas.addAndFilter(this);
    }
    else
    {
      fIconBrowserCanvas.addOrFilter(this);
    }
  }

  protected IconBrowserCanvas getIconCanvas()
  {
    return fIconBrowserCanvas;
  }
  /**
   * In order to control the layout of the filtergroup the filter has to build and control it's
   * own controls.
   * 
   * @param parent
   */
  protected abstract void createControl(Composite parent);
  
  /**
   * when the owner is disposed the filter gets unregistered in the canvas
   */
  public void dispose()
  {
    fIconBrowserCanvas.removeFilter(this);
  }
  
  /**
   * When a Traverse-Key (TAB) is leaving the input field this method
   * focuses the first icon in canvas.
   * 
   * @param event
   */
  public void selectFirstIconInCanvas(TraverseEvent event)
  {
    // With no icon selected, the first icon is selected. Otherwise only focus moves, and the
    // current selection is kept.
    if (StringUtils.isEmpty(getIconCanvas().getSelectedIcon()))
    {
      getIconCanvas().selectFirstIconElement();
    }
    else
    {
      getIconCanvas().requestFocus();
    }
    // Setting detail to TRAVERSE_NONE cancels the normal tab traversal, so focus stays in the
    // canvas rather than moving to the next control.
    event.detail = SWT.TRAVERSE_NONE;
  }
}
