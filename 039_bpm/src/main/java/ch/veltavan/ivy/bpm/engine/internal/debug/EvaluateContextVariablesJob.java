/*
 * Runnable that evaluates a debug context's variables and keeps the list. Both methods share one
 * lock, so a reader on another thread sees the result, or null before run.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;

import java.util.List;

/**
 * A job to evaluate context variables
 */
class EvaluateContextVariablesJob implements Runnable {

  private final DebugContext debugContext;
  private List<Variable> evaluatedContextVariables;

  EvaluateContextVariablesJob(DebugContext debugContext) {
    this.debugContext = debugContext;
  }

  @Override
  public synchronized void run() {
    evaluatedContextVariables = debugContext.evaluateContextVariables();
  }

  synchronized List<Variable> getEvaluatedContextVariables() {
    return evaluatedContextVariables;
  }
}
