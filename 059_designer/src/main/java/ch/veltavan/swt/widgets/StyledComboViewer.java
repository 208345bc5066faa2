package ch.veltavan.swt.widgets;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo viewer that can be laid out like a control.
 */
public class StyledComboViewer extends ComboViewer
{
  public StyledComboViewer(Composite parent)
  {
    super(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
  }

  public void setLayoutData(Object layoutData)
  {
    getControl().setLayoutData(layoutData);
  }
}
