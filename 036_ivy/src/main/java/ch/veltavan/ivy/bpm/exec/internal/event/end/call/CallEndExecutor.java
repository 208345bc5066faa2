/*
 * Computes the value a called sub-process returns by running the result mapping script of the
 * matching call start against the data that reaches this end.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.call;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallEndEventExecutor;
import ch.veltavan.ivy.bpm.exec.internal.event.start.call.CallStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

class CallEndExecutor implements ICallEndEventExecutor<CallEndConfig, CallStartConfig> {
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public Object execute(CallEndConfig config, CallStartConfig startConfig, Object in,
          IBpmnExecutionContext context) {
    // The result comes entirely from startConfig: in is bound as the script's in variable, and the
    // script's result variable is returned.
    return ivyScriptExecutor.forScript(startConfig.resultMappingScript()).withValueForInVariable(in).execute()
        .getValueOfResultVariable();
  }
}
