/*
 * Computes the return value of a callable subprocess when it reaches its end event. The result
 * mapping is taken from the matching start configuration, not from the end configuration. It runs
 * with the current data as the in variable and yields the result variable.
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
  public Object execute(CallEndConfig endConfig, CallStartConfig startConfig, Object in, IBpmnExecutionContext context) {
    return ivyScriptExecutor.
            forScript(startConfig.resultMappingScript()).withValueForInVariable(in).
            execute().getValueOfResultVariable();
  }
}
