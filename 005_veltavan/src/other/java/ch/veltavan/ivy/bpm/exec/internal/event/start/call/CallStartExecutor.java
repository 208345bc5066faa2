/*
 * Builds the process data for a callable start by running the config's parameter mapping script
 * with the caller's parameter bound. The script's out value is the result, and the same parameter
 * binding is used to list variables.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.call;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ICallStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

import java.util.List;

class CallStartExecutor implements ICallStartEventExecutor<CallStartConfig>
{
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public Object createProcessData(CallStartConfig config, Object parameter, IBpmnExecutionContext context)
  {
    // Whatever the mapping script leaves in its out variable is returned as the process data the
    // called process starts with.
    return ivyScriptExecutor.forScript(config.parameterMappingScript()) //
        .withValueForParamVariable(parameter) //
        .execute()
        .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(CallStartConfig config, Object parameter, IBpmnExecutionContext context)
  {
    // Binds the parameter on the injected executor and returns its evaluated variables instead of
    // running a mapping.
    return ((BpmIvyScriptExecutor) ivyScriptExecutor.withValueForParamVariable(parameter)).evaluateVariables();
  }
}
