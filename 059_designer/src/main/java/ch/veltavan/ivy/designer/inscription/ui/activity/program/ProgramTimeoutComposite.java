/*
 * Two-column grid for the timeout section. It has a "Seconds" label with a single-line, validated
 * script editor, then an "Error" label with a read-only combo. Both inputs fill the remaining
 * width. timeoutLabel is public so the parent can sync label widths, and main shows the grid in a
 * test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProgramTimeoutComposite extends Composite
{
  public final Label timeoutLabel;
  public final ExtendableComboViewer timeoutError;
  public final Label errorLabel;
  public final IvyScriptEditor timeout;

  public ProgramTimeoutComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    timeoutLabel = new Label(this, SWT.NONE);
    timeoutLabel.setText("Seconds");
    // Uses the single-line style with validation on, since the field holds one expression for the
    // seconds.
    timeout = IvyInscriptionScript.createScript(this)
            .styleSingleLine().validation(true).toScriptEditor();
    timeout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    errorLabel = new Label(this, SWT.NONE);
    errorLabel.setText("Error");
    timeoutError = new ExtendableComboViewer(this, SWT.READ_ONLY);
    timeoutError.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
  }

  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new ProgramTimeoutComposite(shell, SWT.NONE));
  }

}
