/*
 * Holds one read-only combo viewer that stretches across the panel's width, exposed as a public
 * field for binding; main shows the panel alone in a RootTestShell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DbErrorComposite extends Composite
{
  public final ExtendableComboViewer combo;

  public DbErrorComposite(Composite parent, int style)
  {
    super(parent, style);

    setLayout(new GridLayout(1, false));
    combo = new ExtendableComboViewer(this, SWT.READ_ONLY);
    var opts = new GridData(SWT.FILL, SWT.FILL, true, false);
    combo.getCombo().setLayoutData(opts);
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new DbErrorComposite(shell, SWT.NONE));
  }
}
