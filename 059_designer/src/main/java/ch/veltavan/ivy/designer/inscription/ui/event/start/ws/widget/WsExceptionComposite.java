/*
 * Lays out the exception-handling widgets in a two-column grid: a checkbox on its own row, then a
 * label and a single-line, validating script editor for the condition, and another pair for the
 * message. All widgets are public final fields so that a model can bind to them directly.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws.widget;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WsExceptionComposite extends Composite
{
  public final Button use;
  public final Label conditionLabel;
  public final IvyScriptEditor condition;
  public final Label messageLabel;
  public final IvyScriptEditor message;

  public WsExceptionComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    use = new Button(this, SWT.CHECK);
    use.setText("Use exception handling");
    GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
    // Spanning both columns puts the checkbox on its own row, so each label/editor pair below
    // starts in column one.
    gd.horizontalSpan = 2;
    use.setLayoutData(gd);
    
    conditionLabel = new Label(this, SWT.NONE);
    conditionLabel.setText("Condition");
    this.condition = IvyInscriptionScript.createScript(this).styleSingleLine().validation(true).toScriptEditor();
    // Only horizontal space is grabbed, so the editor widens with the dialog while its height
    // stays fixed.
    condition.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
    messageLabel = new Label(this, SWT.NONE);
    messageLabel.setText("Message");
    this.message = IvyInscriptionScript.createScript(this).styleSingleLine().validation(true).toScriptEditor();
    message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
  }

  public static void main(String[] argv)
  {
    // Opens this composite alone in a test shell for a visual check.
    RootTestShell.run(shell -> new WsExceptionComposite(shell, SWT.NONE));
  }
}
