/*
 * Lays out a task's expiry settings as a two-column grid in which each row is a label with a
 * tooltip on the left and its input on the right. The rows come in the order timeout, error,
 * responsible and priority. The widgets are public final fields so that other code can bind models
 * to them; this class only creates and arranges them.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.layout.GridSize;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExpiryComposite extends Composite
{
  public final IvyScriptEditor timeoutEditor;
  public final ComboViewer expiryErrorCode;
  public final ResponsibilityComposite expiryResponsible;
  public final PriorityComposite expiryPriority;
  public final Label responsibleLabel;

  public ExpiryComposite(Composite parent, int style)
  {
    super(parent, style);
    // Two columns of unequal width; widgets are added row by row, label first.
    setLayout(new GridLayout(2, false));

    var timeoutLabel = new Label(this, SWT.NONE);
    timeoutLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    timeoutLabel.setText("Timeout");
    timeoutLabel.setToolTipText("Duration until task expires");

    timeoutEditor = createTimeoutEditor();
    // The editor fills its cell and takes spare horizontal space, unlike the error combo below.
    timeoutEditor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    var errorLabel = new Label(this, SWT.NONE);
    errorLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    errorLabel.setText("Error");
    errorLabel.setToolTipText("Error after expiry");

    expiryErrorCode = new ComboViewer(this);
    // The layout data goes on the underlying Combo, since ComboViewer itself is not an SWT
    // control.
    expiryErrorCode.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

    // Kept as a field, unlike the other labels, so it can still be reached after construction.
    responsibleLabel = new Label(this, SWT.NONE);
    responsibleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    responsibleLabel.setText("Responsible");
    responsibleLabel.setToolTipText("Responsible after expiry");

    expiryResponsible = new ResponsibilityComposite(this, 0);
    expiryResponsible.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    var priorityLabel = new Label(this, SWT.NONE);
    priorityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    priorityLabel.setText("Priority");
    priorityLabel.setToolTipText("Priority after expiry");

    expiryPriority = new PriorityComposite(this, 0);
    expiryPriority.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // Runs last because both widgets must exist first; it links the responsibility combo and the
    // priority widget through GridSize.sync.
    GridSize.sync(expiryResponsible.responsibleCombo, expiryPriority.priority);
  }

  /**
   * Builds a single-line editor in expression mode with validation on, and adds three favourite
   * expressions to its proposals through ScriptRecommender.
   */
  private IvyScriptEditor createTimeoutEditor()
  {
    var editor = IvyInscriptionScript
      .createScript(this)
      .styleSingleLine()
      .modeExpression()
      .validation(true)
      .toScriptEditor();

    ScriptRecommender.addFavouriteProposals(editor,
      "ivy.cal.getWorkDayIn(new DateTime(), 3).getDurationFromNow()",
      "'P5DT4H20M55S'",
      "new Duration(0, 0, 3, 0, 0, 0)");

    return editor;
  }
}
