/*
 * Opens a process element's HTML auto dialog and later recovers the state that was stored before
 * it opened. openDialog builds an AutoDialogCreator from the element's process GUID and raw pid
 * plus the current request and response. endDialog reads in and the call stack back from the
 * task's internal process data, so a caller must persist them before opening.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.bpm.exec.restricted.task.FinishedTasksCollector;
import ch.veltavan.ivy.dialog.execution.processhook.AutoDialogCreator;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;

import javax.inject.Inject;

public class AutoDialogCallExecutor
{

  @Inject
  private IProcessRequest processRequest;

  @Inject
  private IResponse response;
  
  @Inject
  private ITask task;
  
  @Inject
  private IProcessElement processElement;
  
  @Inject
  private FinishedTasksCollector finishedTasksCollector;

  /**
   * Response headers are set for a custom page before opening, and close.ivp is used as the close
   * link.
   */
  public void openDialog()
  {
    finishedTasksCollector.setIvyResponseHeaders(PageRedirector.RedirectPageType.CUSTOM_PAGE);
    openDialog("close.ivp");
  }

  public void openDialog(String closeLink)
  {
    try {
      String processElementId = processElement.getId().getRawPid();
      String processIdentifier = processElement.getProcess().getId().getProcessGuid();
      AutoDialogCreator autoDialogCreator = new AutoDialogCreator(processIdentifier, processElementId,
              processRequest, response, closeLink);
      autoDialogCreator.openAutoDialog();
    } catch (Exception ex) {
      throw BpmSystemErrorBuilder.create().withMessage("Could not start Auto Dialog").withCause(ex).build();
    }
  }

  DialogCallResult endDialog()
  {
    IProcessData processData = task.getInternalProcessData();
    Object in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    ICallStack callStack = processData.getCallStack();
    // The first and last arguments are null; only in and the call stack come from the stored
    // process data.
    return new DialogCallResult(null, in, callStack, null);
  }

  boolean isResponsible(UserDialogStartConfig userDialogStartConfig)
  {
    // Responsible only for HTML auto dialogs outside a ULC request; inside a ULC request it
    // returns false and other executors handle the call.
    if (userDialogStartConfig.isHtmlAutoDialog() && isNotRunningInUlcRequest()){
      return true;
    }

    return false;
  }

  private boolean isNotRunningInUlcRequest()
  {
    return !RichDialogMetaData.isRunningInUlcRequest(processRequest);
  }

}
