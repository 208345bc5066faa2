/*
 * Starts the process behind a regular HTML dialog method call. createProcessData first stores the
 * result mapping script on the process request, where DialogEndExecutor reads it when the process
 * ends. It then runs the parameter mapping with the dialog data as out and the call's input
 * arguments as param, and returns the resulting out value. evaluateVariables binds the same two
 * values without running any script.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

import java.util.List;

class DialogMethodStartExecutor implements IStartEventExecutor<DialogMethodStartConfig>
{

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;
  @Inject
  private IProcessRequest processRequest;

  @Override
  public Object createProcessData(DialogMethodStartConfig config, IBpmnExecutionContext context)
  {
    // This has to happen during the start, before the process reaches its dialog end, which reads
    // the same parameter key.
    processRequest.setParameter("ch.veltavan.ivy.dialog.MethodResultAction", config.getResultMappingCode());
    DialogRuntime dialogInstance = DialogRuntimeManager.getDialogRuntime(processRequest);
    // The cast expects the request's event to be a RegularMethodCallEvent. Any other event type
    // throws ClassCastException here, and a missing event causes a NullPointerException when its
    // arguments are read.
    MethodCallEvent.RegularMethodCallEvent event = (MethodCallEvent.RegularMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.dialog.Event");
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
    MethodCallEvent.RegularMethodCallEvent event = (MethodCallEvent.RegularMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.dialog.Event");
    Object inObject = dialogInstance.getData();
    return ivyScriptExecutor
            .withValueForOutVariable(inObject)
            .withValueForParamVariable(event.getInputArguments())
            .evaluateVariables();
  }
}
