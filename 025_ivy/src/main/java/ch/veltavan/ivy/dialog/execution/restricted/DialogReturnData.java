/*
 * Return data for a user dialog that records the process model version of the request active
 * before it. Both constructors check their second argument for null and keep only the version.
 */
package ch.veltavan.ivy.dialog.execution.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.resume.restricted.AbstractReturnData;

public class DialogReturnData extends AbstractReturnData
{
  private final IProcessModelVersion previousRequestPmv;

  public DialogReturnData(String userDialogId, IProcessRequest previousRequest)
  {
    super(userDialogId);
    // Checked before getProcessModelVersion is called on it, so a null request is reported under
    // its argument name.
    API.checkNotNull(previousRequest, "previousRequest");
    this.previousRequestPmv = previousRequest.getProcessModelVersion();
  }

  public DialogReturnData(String userDialogId, IProcessModelVersion previousRequestPmv)
  {
    super(userDialogId);
    API.checkNotNull(previousRequestPmv, "previousRequestPmv");
    this.previousRequestPmv = previousRequestPmv;
  }
  
  public IProcessModelVersion getPreviousRequestPmv()
  {
    return this.previousRequestPmv;
  }
  
}
