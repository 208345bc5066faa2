/*
 * Builds the root runtime for a user dialog started from a task. It finds the dialog by id for
 * that task, records the entry path as the return address in resume data, creates the runtime with
 * the injected execution manager, and then sets the start method from the call signature.
 */
package ch.veltavan.ivy.richdialog.exec;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.richdialog.exec.internal.RichDialogResumeData;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import javax.inject.Inject;

public class UserDialogRuntimeCreator
{
  /**
   * Must be injected before createDialogRuntime is called, because every runtime created here
   * receives it.
   */
  @Inject
  private IViewTechnologyExecutionManager executionManager;
  
  
  public DialogRuntime createDialogRuntime(String userDialogId, ITask task,
                  ISession session,  String entryPath, CallSignature callSignature)
  {
    IUserDialog userDialog = UserDialogExecUtil.findUserDialog(userDialogId, task);
    RichDialogResumeData resumeData = createResumeData(userDialogId, task.getProcessModelVersion(), entryPath);
    DialogRuntime dialogRuntime = DialogRuntime.createRootDialogRuntime(executionManager, userDialog, task, session, resumeData);
    
    dialogRuntime.setStartMethod(callSignature.toSignatureString());
    
    return dialogRuntime;
  }

  /**
   * The resume data pairs the dialog id with the task's process model version.
   */
  private RichDialogResumeData createResumeData(String userDialogId, IProcessModelVersion pmv, String returnAddress)
  {
    RichDialogResumeData richDialogResumeData = new RichDialogResumeData(userDialogId, pmv);
    richDialogResumeData.setReturnAddress(returnAddress);
    return richDialogResumeData;
  }
}
