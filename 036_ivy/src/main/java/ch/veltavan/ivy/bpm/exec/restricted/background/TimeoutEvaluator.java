/*
 * Runs a timeout configuration's script, which yields seconds, and turns the result into a Timeout
 * in milliseconds.
 */
package ch.veltavan.ivy.bpm.exec.restricted.background;

import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import jakarta.inject.Inject;

/**
 * Evaluates a {@link TimeoutConfig} to a {@link Timeout} in milliseconds.
 */
public class TimeoutEvaluator {

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  public Timeout evaluate(TimeoutConfig config) {
    IvyScriptCode expression = config.expression();
    if (expression.isEmpty()) {
      return Timeout.NO_TIMEOUT;
    }
    long timeout = ivyScriptExecutor.forScript(expression).execute().getResultAsLong(0);
    // Zero seconds is treated the same as an empty expression.
    if (timeout == 0) {
      return Timeout.NO_TIMEOUT;
    }
    // Converts to milliseconds, so 30 becomes 30000, and carries the error configuration along.
    return new Timeout(timeout * 1000, config.error());
  }

}
