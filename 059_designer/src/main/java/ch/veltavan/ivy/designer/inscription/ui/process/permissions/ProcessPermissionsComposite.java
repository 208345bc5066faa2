/*
 * Single-column composite holding one check button for the view permission; main opens it in a
 * RootTestShell so the widget can be shown on its own.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.permissions;

import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ProcessPermissionsComposite extends Composite
{
  public final Button allowed;

  public ProcessPermissionsComposite(Composite parent, int style)
  {
    super(parent, style);
    this.setLayout(new GridLayout(1,false));

    // Public so ProcessPermissionUiModel.bindTo can bind the checkbox model to it.
    allowed = new Button(this, SWT.CHECK);
    allowed.setText("Allow all workflow users to view the process on the Engine");
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new ProcessPermissionsComposite(shell, SWT.NONE));
  }
}
