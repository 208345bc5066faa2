/*
 * Builds a root DialogRuntime from a user dialog start reference, a task and a session. It gets
 * the dialog manager from the task, resolves the target DialogStart and the user dialog, allowing
 * for overrides, and prepares return data whose return address is the entry path. It then creates
 * the runtime with the injected execution manager and records the start's signature string as its
 * start method.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.DialogTargetFinder;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.dialog.execution.restricted.DialogReturnData;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

public class UserDialogRuntimeCreator
{
  /**
   * Injected by the container and must be set before createDialogRuntime runs, because it is
   * passed on to every root runtime.
   */
  @Inject
  private IViewTechnologyExecutionManager executionManager;

  public DialogRuntime createDialogRuntime(UserDialogStart startRef, ITask task, ISession session, String entryPath)
  {
    IProjectUserDialogManager mgr = UserDialogExecUtil.getUserDialogManager(task);
    DialogStart start = new DialogTargetFinder(startRef).findTargetDialogCallee(mgr);
    IUserDialog userDialog = mgr.findUserDialogRespectOverrides(startRef.getId()).get();
    // The raw id of the start reference and the task's process model version identify the dialog
    // in the return data.
    DialogReturnData resumeData = createResumeData(startRef.getId().getRawId(), task.getProcessModelVersion(),
        entryPath);
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task, session,
            resumeData);
    // This is set after creation, and it takes the resolved callee's signature rather than
    // anything read from startRef directly.
    dialogRuntime.setStartMethod(start.getSignature().toSignatureString());
    return dialogRuntime;
  }

  private DialogReturnData createResumeData(String userDialogId, IProcessModelVersion pmv, String returnAddress)
  {
    DialogReturnData dialogResumeData = new DialogReturnData(userDialogId, pmv);
    dialogResumeData.setReturnAddress(returnAddress);
    return dialogResumeData;
  }
}
