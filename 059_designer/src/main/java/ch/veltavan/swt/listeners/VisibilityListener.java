package ch.veltavan.swt.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Reacts to a control being shown or hidden: {@link #handleVisible(Control, boolean)} is called
 * with the new visibility.
 */
public abstract class VisibilityListener implements Listener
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

  protected abstract void handleVisible(Control control, boolean visible);
}
