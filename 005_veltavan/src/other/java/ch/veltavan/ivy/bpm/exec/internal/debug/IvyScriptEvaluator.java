/*
 * Evaluates debugger breakpoint conditions as IvyScript and lists the variables of the injected
 * script context. evaluateCondition gets a fresh executor from the injector, seeds it with the
 * element's variables, runs the condition, and reports whether the result is true.
 */
package ch.veltavan.ivy.bpm.exec.internal.debug;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptEvaluator;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;

import jakarta.inject.Inject;

import java.util.List;

public class IvyScriptEvaluator implements IScriptEvaluator {

  @Inject
  private DiInjector injector;

  @Inject
  private IIvyScriptContext context;

  @Override
  public boolean evaluateCondition(List<Variable> processElementVariables, String conditionScript) {
    var executor = injector.getInstance(BpmIvyScriptExecutor.class);
    for (var variable : processElementVariables) {
      // A name the executor's context already defines is not overwritten by the value from the
      // list.
      if (!executor.getContext().hasVariable(variable.getName())) {
        executor.withValueForVariable(variable.getValue(), variable.getName());
      }
    }
    executor.forScript(new IvyScriptCode(conditionScript));
    return executor.execute().isTrue();
  }

  @Override
  public List<Variable> getContextVariables(PreElementExecutionEvent event) {
    // The event argument is not used; the variables come from the injected context.
    return new IvyScriptContextVariableProvider(context).getVariables();
  }
}
