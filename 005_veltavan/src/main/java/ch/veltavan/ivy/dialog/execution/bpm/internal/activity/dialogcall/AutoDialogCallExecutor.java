/*
 * Opens and ends auto dialogs for a dialog call element. openDialog marks the response as a
 * custom-page redirect, then builds an AutoDialogCreator from the element's raw process id and the
 * current request and response. endDialog rebuilds the result from the in object and call stack
 * that DialogCallExecutor stored in the task before opening.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.exec.restricted.PageRedirector;
import ch.veltavan.ivy.bpm.exec.restricted.task.FinishedTasksCollector;
import ch.veltavan.ivy.dialog.execution.processhook.AutoDialogCreator;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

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

  public void openDialog()
  {
    finishedTasksCollector.setIvyResponseHeaders(PageRedirector.RedirectPageType.CUSTOM_PAGE);
    try
    {
      var processElementId = processElement.getId().getRawPid();
      var autoDialogCreator = new AutoDialogCreator(processElementId, processRequest, response);
      autoDialogCreator.openAutoDialog();
    }
    catch (Exception ex)
    {
      // Any failure, checked or unchecked, surfaces as a single BPM system error with the original
      // exception as its cause.
      throw BpmSystemErrorBuilder.create().withMessage("Could not start Auto Dialog").withCause(ex).build();
    }
  }

  DialogCallResult endDialog()
  {
    var processData = task.getInternalProcessData();
    var in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    var callStack = processData.getCallStack();
    // An auto dialog yields no result tuple and no dialog object, so only in and the call stack
    // reach the output script.
    return new DialogCallResult(null, in, callStack, null);
  }

  boolean isResponsible(UserDialogStartConfig userDialogStartConfig)
  {
    return userDialogStartConfig.isAutoDialog();
  }
}
