/*
 * Runs an HTML dialog start. It fetches the dialog runtime for the request, works out the start
 * method's parameter tuple, then runs the parameter mapping script with the dialog data as out and
 * that tuple as param, returning the out value as process data. getParamTuple chooses the tuple's
 * source. For an offline dialog it runs the task's user dialog start parameter script; otherwise
 * it takes the tuple from the start method call event on the request.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ITask;

import java.util.List;

import javax.inject.Inject;

class DialogStartExecutor implements IStartEventExecutor<DialogStartConfig>
{
  @Inject
  private BpmIvyScriptExecutor startMappingScriptExecutor;

  @Inject
  private IProcessRequest processRequest;

  @Inject
  private ITask task;

  /**
   * Used only for the offline parameter script, so that run stays separate from the executor that
   * runs the start mapping.
   */
  @Inject
  private BpmIvyScriptExecutor paramScriptExecutor;

  @Override
  public Object createProcessData(DialogStartConfig config, IBpmnExecutionContext context)
  {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    Tuple paramTuple = getParamTuple(dialogRuntime);

    return startMappingScriptExecutor
            .withValueForOutVariable(dialogRuntime.getData())
            .withValueForParamVariable(paramTuple)
            .forScript(config.getParameterMappingCode())
            .execute().getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(DialogStartConfig config)
  {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    Tuple paramTuple = getParamTuple(dialogRuntime);

    return startMappingScriptExecutor
            .withValueForOutVariable(dialogRuntime.getData())
            .withValueForParamVariable(paramTuple)
            .evaluateVariables();
  }

  private Tuple getParamTuple(DialogRuntime dialogRuntime)
  {
    if (dialogRuntime.isOffline())
    {
      return createStartMethodParamForOfflineDialog();
    }
    return getStartMethodParamFromMethodEvent();
  }

  private Tuple createStartMethodParamForOfflineDialog()
  {
    IUserDialogStartConfig config = IUserDialogStartConfig.getUserDialogStartConfig(task);
    // The task's start process data is bound as in, and the param value the script leaves behind
    // is cast to Tuple.
    return (Tuple) paramScriptExecutor.withValueForInVariable(task.getStartProcessData())
            .forScript(config.getParameterScript())
            .execute()
            .getValueOfParamVariable();
  }

  private Tuple getStartMethodParamFromMethodEvent()
  {
    // Expects a start method call event under the widget event key; any other event type fails the
    // cast.
    var event = (MethodCallEvent.StartMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    return event.getInputArguments();
  }
}
