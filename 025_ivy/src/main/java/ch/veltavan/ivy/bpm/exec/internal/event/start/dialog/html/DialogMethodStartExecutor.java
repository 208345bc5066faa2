/*
 * Runs a dialog method start. It first stores the result mapping script on the request. It then
 * runs the output mapping script with the dialog's data bound as out and the method call's input
 * arguments bound as param, and returns the resulting out value as process data. Both methods read
 * a regular method call event from the request under the widget event key. evaluateVariables makes
 * the same bindings without running any script.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.request.IProcessRequest;

import java.util.List;

import javax.inject.Inject;

class DialogMethodStartExecutor implements IStartEventExecutor<DialogMethodStartConfig>
{
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Inject
  private IProcessRequest processRequest;

  @Override
  public Object createProcessData(DialogMethodStartConfig config, IBpmnExecutionContext context)
  {
    // This is the first step, and it only stores the result mapping script on the request; this
    // executor never runs that script itself.
    processRequest.setParameter("ch.veltavan.ivy.richdialog.MethodResultAction", config.getResultMappingCode());

    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    // The cast requires the request's widget event to be a regular method call: another event type
    // throws ClassCastException, and a missing one fails with a NullPointerException at
    // getInputArguments.
    var event = (MethodCallEvent.RegularMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");

    Object inObject = dialogInstance.getData();
    return ivyScriptExecutor
            .withValueForOutVariable(inObject)
            .withValueForParamVariable(event.getInputArguments())
            .forScript(config.getOutputMappingCode())
            .execute().getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(DialogMethodStartConfig config)
  {
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    var event = (MethodCallEvent.RegularMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");

    Object inObject = dialogInstance.getData();
    return ivyScriptExecutor
            .withValueForOutVariable(inObject)
            .withValueForParamVariable(event.getInputArguments())
            .evaluateVariables();
  }
}
