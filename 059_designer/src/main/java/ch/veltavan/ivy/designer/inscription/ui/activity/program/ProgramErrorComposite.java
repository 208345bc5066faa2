/*
 * Two-column row with an "Error" label and a read-only combo that stretches across the width. The
 * label is public so its width can be synced with other rows, and main shows the row in a test
 * shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProgramErrorComposite extends Composite
{
  public final Label errorLabel;
  public final ExtendableComboViewer programError;

  public ProgramErrorComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    errorLabel = new Label(this, SWT.NONE);
    errorLabel.setText("Error");
    // The combo is read-only, so only listed exception choices can be picked.
    programError = new ExtendableComboViewer(this, SWT.READ_ONLY);
    programError.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new ProgramErrorComposite(shell, SWT.NONE));
  }

}
