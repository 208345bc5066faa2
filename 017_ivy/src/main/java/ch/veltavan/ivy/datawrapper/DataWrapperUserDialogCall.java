/*
 * Wraps a user dialog call activity. Its summary holds the raw ID of the target dialog, the
 * signature string of the chosen start method, and the output code, while the other hooks keep the
 * inherited defaults.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperUserDialogCall extends DataWrapperNode<DialogCall> {

  public DataWrapperUserDialogCall(DialogCall dialogCall, IIvyProject ivyProject) {
    super(dialogCall, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    DialogCall caller = getElement();
    UserDialogStart targetDialog = caller.getTargetDialog();
    infoMap.put("User Dialog", targetDialog.getId().getRawId());
    infoMap.put("Start Method", targetDialog.getStartMethod().toSignatureString());
    infoMap.put("Code", caller.getOutput().getCode());
  }
}
