/*
 * Shared base for the HTML dialog executors. It holds the injected task and process request and
 * claims dialogs by their view technology id. It ends a dialog by reading the persisted in object
 * and call stack back from the task's internal process data and passing them to the subclass's
 * endDialog(in, callStack).
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

abstract class AbstractHtmlDialogCallExecutor implements IHtmlDialogCallExecutor
{
  @Inject
  protected ITask task;
  @Inject
  protected IProcessRequest processRequest;
  private static final List<String> JSF_VIEW = List.of("JSF", "Form");

  @Override
  public boolean isResponsibleFor(IUserDialog userDialog)
  {
    return JSF_VIEW.contains(userDialog.getViewTechnologyId());
  }

  @Override
  public DialogCallResult endDialog()
  {
    var processData = task.getInternalProcessData();
    var in = processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
    var callStack = processData.getCallStack();
    return endDialog(in, callStack);
  }

  @Override
  public boolean isHttpRequest()
  {
    return (processRequest instanceof IHttpRequest);
  }
}
