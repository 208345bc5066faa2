/*
 * Maps a stored dialog target onto the generic ProcessCaller call target. The element keeps a
 * UserDialogStart, while getCallTarget and setCallTarget convert it to and from a
 * ProcessCallSignature, using DialogIdProcessNameAdapter to switch between the dialog id and a
 * process name. The start method of the dialog and the signature of the call are the same value on
 * both sides.
 */
package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.DialogIdProcessNameAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.value.ProcessName;

public interface DialogCaller extends ProcessCaller
{
  UserDialogStart getTargetDialog();
  void setTargetDialog(UserDialogStart target);

  @Override
  default ProcessCallSignature getCallTarget()
  {
    var targetDialog = getTargetDialog();
    // An empty dialog id short-circuits to ProcessCallSignature.EMPTY, so no process name is
    // derived from it; getTargetDialog must not be null here.
    if (targetDialog.getId().equals(UserDialogId.EMPTY))
    {
      return ProcessCallSignature.EMPTY;
    }
    ProcessName processName = DialogIdProcessNameAdapter.toProcessName(targetDialog.getId());
    return new ProcessCallSignature(processName, targetDialog.getStartMethod());
  }

  @Override
  default void setCallTarget(ProcessCallSignature qualifiedSignature)
  {
    // Builds a new UserDialogStart from the converted id and the signature, then stores it in
    // place of the previous target.
    var userDialogId = DialogIdProcessNameAdapter.fromProcessName(qualifiedSignature.getProcessName());
    var target = new UserDialogStart(userDialogId, qualifiedSignature.getSignature());
    setTargetDialog(target);
  }
}
