/*
 * Turns a timeout configuration into a Timeout by running its script: an empty script or a result
 * of 0 means no timeout, and any other result is multiplied by 1000 (30 gives 30000) and paired
 * with the configured error.
 */
package ch.veltavan.ivy.bpm.exec.restricted.background;

import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import jakarta.inject.Inject;

public class TimeoutEvaluator {
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  public Timeout evaluate(TimeoutConfig config) {
    IvyScriptCode expression = config.expression();
    if (expression.isEmpty()) {
      return Timeout.NO_TIMEOUT;
    }
    long timeout = ivyScriptExecutor.forScript(expression).execute().getResultAsLong(0);
    if (timeout == 0L) {
      return Timeout.NO_TIMEOUT;
    }
    return new Timeout(timeout * 1000, config.error());
  }

}
