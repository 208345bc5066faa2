/*
 * Evaluates conditional breakpoint expressions and reports script context variables to the
 * debugger.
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

  @Inject private DiInjector injector;
  @Inject private IIvyScriptContext context;

  @Override
  public boolean evaluateCondition(List<Variable> processElementVariables, String conditionScript) {
    // A new executor is taken from the injector on each call, so variables from one condition
    // never carry over into the next.
    BpmIvyScriptExecutor executor = injector.getInstance(BpmIvyScriptExecutor.class);
    for (Variable variable : processElementVariables) {
      // A variable already in the executor's context is left as it is; only names it lacks are
      // filled from the process element's variables.
      if (!executor.getContext().hasVariable(variable.getName())) {
        executor.withValueForVariable(variable.getValue(), variable.getName());
      }
    }
    executor.forScript(new IvyScriptCode(conditionScript));
    // The condition holds only when the script's result counts as true.
    return executor.execute().isTrue();
  }

  @Override
  public List<Variable> getContextVariables(PreElementExecutionEvent event) {
    return new IvyScriptContextVariableProvider(context).getVariables();
  }

}
