/*
 * Builds the permission section of a request start's inscription as a two-column grid of label and
 * control rows: allowing anonymous access, choosing a role, and choosing the error raised on a
 * permission violation. The controls are public fields so a model can bind to them, and
 * showAnonymous hides or shows the anonymous row.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.protect;

import ch.veltavan.swt.layout.GridUtil;
import ch.veltavan.swt.shell.RootTestShell;
import ch.veltavan.swt.widgets.ExtendableComboViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RequestPermissionComposite extends Composite
{
  /**
   * Kept as a field, unlike the role label, because showAnonymous must exclude it together with
   * its checkbox.
   */
  private final Label allowAnonymousLabel;
  public final Button allowAnonymous;
  public final ExtendableComboViewer rolesCombo;
  public final ExtendableComboViewer violationError;
  public final Label violationLabel;

  public RequestPermissionComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    allowAnonymousLabel = new Label(this, SWT.NONE);
    allowAnonymousLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    allowAnonymousLabel.setText("Anonymous");    
    
    allowAnonymous = new Button(this, SWT.CHECK);
    allowAnonymous.setText("Allow");
    allowAnonymous.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label respLabel = new Label(this, SWT.NONE);
    respLabel.setText("Role");
    
    rolesCombo = new ExtendableComboViewer(this, SWT.READ_ONLY);
    rolesCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    
    violationLabel = new Label(this, SWT.NONE);
    violationLabel.setText("Violation error");
    
    violationError = new ExtendableComboViewer(this, SWT.READ_ONLY);
    violationError.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
  }

  /**
   * Passes the inverted flag to GridUtil.exclude for both cells of the anonymous row, so the label
   * and its checkbox are always hidden or shown together.
   */
  public void showAnonymous(boolean show)
  {
    GridUtil.exclude(allowAnonymousLabel, !show);
    GridUtil.exclude(allowAnonymous, !show);
  }
  
  /**
   * Opens the composite alone in a test shell to look at the layout.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new RequestPermissionComposite(shell, SWT.NONE));
  }
  
}
