/*
 * Lays out the expiry settings as a two-column grid of label and control pairs. Duration uses a
 * single-line, validated script editor, error uses a read-only combo, and action uses a
 * PiExpiryActionRadios group. Every label and control is public, so enclosing composites can size
 * labels and models can bind the controls.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.intermediate.program;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("unused")
public class PiExpiryComposite extends Composite
{

  public final Label durationLabel;
  public final IvyScriptEditor duration;
  public final Label errorLabel;
  public final ExtendableComboViewer error;
  public final Label actionLabel;
  public final PiExpiryActionRadios action;

  public PiExpiryComposite(Composite parent, int style)
  {
    super(parent, style);

    var layout = new GridLayout(2, false);
    setLayout(layout);

    durationLabel = new Label(this, SWT.NONE);
    durationLabel.setText("Duration");

    duration = IvyInscriptionScript.createScript(this)
            .styleSingleLine()
            .validation(true)
            .toScriptEditor();
    var d_data = new GridData(SWT.FILL, SWT.FILL, true, false);
    duration.setLayoutData(d_data);

    errorLabel = new Label(this, SWT.NONE);
    errorLabel.setText("Error");

    // The layout data goes on the viewer's underlying combo, since that is the widget placed in
    // this grid.
    error = new ExtendableComboViewer(this, SWT.READ_ONLY);
    var e_data = new GridData(SWT.FILL, SWT.FILL, true, false);
    error.getCombo().setLayoutData(e_data);

    actionLabel = new Label(this, SWT.NONE);
    actionLabel.setText("Action");

    // The radio group gets no layout data, so it keeps the default cell placement instead of
    // filling the second column.
    action = new PiExpiryActionRadios(this, SWT.NONE);

  }

  public static void main(String[] args)
  {
    RootTestShell.run((s) -> new PiExpiryComposite(s, SWT.NONE));
  }
}
