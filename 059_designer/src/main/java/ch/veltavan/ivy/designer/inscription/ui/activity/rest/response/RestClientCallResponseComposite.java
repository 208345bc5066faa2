/*
 * Stacks the body group above the error-handling group in one column, forming the response tab's
 * widget tree.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.response;

import ch.veltavan.ivy.designer.inscription.ui.masks.FixColorThemeUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RestClientCallResponseComposite extends Composite
{
  public final RestBodyGroup grpBody;
  public final RestErrorHandlerGroup grpErrors;

  public RestClientCallResponseComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    FixColorThemeUtil.fixColor(this);
    this.setLayout(new GridLayout(1, false));

    grpBody = new RestBodyGroup(this, SWT.NONE);
    // The body group grabs space in both directions.
    grpBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    grpErrors = new RestErrorHandlerGroup(this, SWT.NONE);
    // The error group fills the width but grabs no height, so extra vertical space goes to the
    // body mapping.
    grpErrors.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
  }
}
