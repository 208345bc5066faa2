/*
 * Builds a root DialogRuntime for a UserDialogStart reference of a task, using the project of the
 * task's process model version. The target start element is looked up through DialogTargetFinder,
 * and resume data records the dialog's raw id, the project and entryPath as the return address.
 * The start method is only set on the runtime, not called, and the runtime is not registered with
 * any DialogRuntimeManager. The execution manager is injected, so instances have to come from the
 * injector.
 */
package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.application.project.Project;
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
  @Inject
  private IViewTechnologyExecutionManager executionManager;
  
  public DialogRuntime createDialogRuntime(UserDialogStart startRef, ITask task, ISession session, String entryPath)
  {
    IProjectUserDialogManager mgr = UserDialogExecUtil.getUserDialogManager(task.getProcessModelVersion().project());
    // The start element's signature becomes the runtime's start method.
    DialogStart start = new DialogTargetFinder(startRef).findTargetDialogCallee(mgr);
    
    IUserDialog userDialog = UserDialogExecUtil.findUserDialog(startRef.getId(), task.getProcessModelVersion().project());
    DialogReturnData resumeData = createResumeData(startRef.getId().getRawId(), task.getProcessModelVersion()
            .project(), entryPath);
    
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task, session, resumeData);
    dialogRuntime.setStartMethod(start.getSignature().toSignatureString());
    return dialogRuntime;
  }

  /**
   * userDialogId is the raw id of the start reference, and returnAddress is the entryPath handed
   * to createDialogRuntime.
   */
  private DialogReturnData createResumeData(String userDialogId, Project project,
          String returnAddress)
  {
    DialogReturnData dialogResumeData = new DialogReturnData(userDialogId, project);
    dialogResumeData.setReturnAddress(returnAddress);
    return dialogResumeData;
  }
}
