/*
 * Executes the start of a callable sub process. It runs the parameter mapping script with the
 * caller's argument bound as `param` and returns the resulting `out` as the new process data.
 * Debug variable evaluation binds the same argument.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.call;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

import java.util.List;

class CallStartExecutor implements ICallStartEventExecutor<CallStartConfig> {

  @Inject private BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public Object createProcessData(CallStartConfig config, Object parameter, IBpmnExecutionContext context) {
    // The `out` left by the parameter mapping script becomes the sub process's starting data.
    return ivyScriptExecutor
        .forScript(config.parameterMappingScript())
        .withValueForParamVariable(parameter)
        .execute()
        .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(CallStartConfig config, Object parameter, IBpmnExecutionContext context) {
    // Binds the argument as `param` and returns the evaluated variables for the debugger; no
    // script is chosen on this chain.
    return ivyScriptExecutor
        .withValueForParamVariable(parameter)
        .evaluateVariables();
  }
}
