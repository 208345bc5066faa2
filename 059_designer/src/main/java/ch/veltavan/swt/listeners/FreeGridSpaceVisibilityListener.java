package ch.veltavan.swt.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Frees the grid cell of a control while it is hidden: when the control is hidden it is excluded
 * from its parent's grid layout, when it is shown again it is put back, and the parent is laid out
 * again. Subclasses can do more in {@link #handleVisible(Control, boolean)}.
 */
public class FreeGridSpaceVisibilityListener implements Listener
{
  /**
   * Listens to the showing and hiding of the control.
   */
  public void installOn(Control control)
  {
    control.addListener(SWT.Show, this);
    control.addListener(SWT.Hide, this);
  }

  @Override
  public void handleEvent(Event event)
  {
    if (event.widget instanceof Control control && !control.isDisposed())
    {
      handleVisible(control, event.type == SWT.Show);
    }
  }

  protected void handleVisible(Control control, boolean visible)
  {
    if (control.getLayoutData() instanceof GridData gridData)
    {
      gridData.exclude = !visible;
    }
    Composite parent = control.getParent();
    if (parent != null && !parent.isDisposed())
    {
      parent.layout(true);
    }
  }
}
