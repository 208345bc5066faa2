/*
 * Builds the "Error handling" group. It has two rows, each a label plus an
 * ErrorCodeComboComposite: one for connection-level errors and one for non-2xx status codes. Both
 * combos use the thrower search filter, and RestClientCallResponseTab binds them to the model's
 * clientError and statusError.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.response;

import ch.veltavan.ivy.designer.inscription.ui.common.error.ErrorCodeComboComposite;
import ch.veltavan.ivy.guiComponents.swt.dialogs.error.ErrorCodeSearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

class RestErrorHandlerGroup extends Composite
{
  public final ErrorCodeComboComposite clientError;
  public final ErrorCodeComboComposite statusError;

  RestErrorHandlerGroup(Composite parent, int style)
  {
    super(parent, style);
    // A single-column outer layout without margins, so the Group fills this composite.
    GridLayout groupLayout = new GridLayout(1, true);
    groupLayout.verticalSpacing = 0;
    groupLayout.marginWidth = 0;
    groupLayout.marginHeight = 0;
    this.setLayout(groupLayout);

    Group grpError = new Group(this, SWT.NONE);
    // Two equal-width columns, so the labels and the combos each get half the row.
    grpError.setLayout(new GridLayout(2, true));
    grpError.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    grpError.setText("Error handling");

    Label lblclientError = new Label(grpError, SWT.NONE);
    lblclientError.setAlignment(SWT.LEFT);
    lblclientError.setText("On Error (Connection, Timeout, etc.)");

    clientError = new ErrorCodeComboComposite(grpError, SWT.NONE,
            ErrorCodeSearchDialog.ErrorCodeSearchFilter.createForThrower());
    // The combo grabs horizontal space but stays right-aligned in its cell.
    clientError.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

    Label lblStatusError = new Label(grpError, SWT.NONE);
    lblStatusError.setAlignment(SWT.LEFT);
    lblStatusError.setText("On Status Code not successfull (2xx)");

    statusError = new ErrorCodeComboComposite(grpError, SWT.NONE,
            ErrorCodeSearchDialog.ErrorCodeSearchFilter.createForThrower());
    statusError.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
  }
}
