package ch.veltavan.swt.listeners;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Frees the grid cell of a control while it is hidden: when the control is hidden it is excluded
 * from its parent's grid layout, when it is shown again it is put back, and the parent is laid out
 * again. Subclasses can do more in {@link #handleVisible(Control, boolean)}.
 */
public class FreeGridSpaceVisibilityListener extends VisibilityListener
{
  @Override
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
