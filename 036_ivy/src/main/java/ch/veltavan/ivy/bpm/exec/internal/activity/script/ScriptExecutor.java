/*
 * Runs a script activity at execution time using settings built by the script factory. The
 * injected script executor is given the prepared script and the incoming process data. It is
 * switched to system rights when requested, then executed, and the value of the out variable
 * becomes the activity's result.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.script;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ISimpleActivityExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

/**
 * Executor for script activity elements.
 */
class ScriptExecutor implements ISimpleActivityExecutor<ScriptConfig> {
  @Inject
  BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public Object execute(ScriptConfig config, Object in, IBpmnExecutionContext context) {
    ivyScriptExecutor.forScript(config.script())
      .withValueForInVariable(in);

    // asSystem is called only when sudo was set on the element; otherwise the executor's default
    // identity is used.
    if (config.sudo()) {
      ivyScriptExecutor.asSystem();
    }

    // The activity's result is whatever the script assigned to its out variable.
    return ivyScriptExecutor.execute().getValueOfOutVariable();
  }
}
