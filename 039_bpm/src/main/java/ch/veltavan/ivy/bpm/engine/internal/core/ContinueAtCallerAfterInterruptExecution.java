/*
 * Hands a token back to its caller after an interrupted call by delegating to the call service of
 * the execution context. It returns the empty result, so it adds no follow-up steps of its own. It
 * sends no pre-execution, post-execution or failure events.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.error.BpmError;

public class ContinueAtCallerAfterInterruptExecution extends ExecutionStep {

  private final ProcessToken token;

  public ContinueAtCallerAfterInterruptExecution(ProcessToken token) {
    this.token = token;
  }

  @Override
  public ExecutionResult execute(ExecutionContext executionContext)
      throws BpmError {
    executionContext.getCallService().continueAtCallerAfterInterrupt(token);
    return ExecutionResult.empty();
  }

  @Override
  public void sendPreExecutionEvent(IEventPublisherInternal eventSender,
      RequestThread requestThread) {
    // nothing to do here
  }

  @Override
  public void sendPostExecutionEvent(IEventPublisherInternal eventSender,
      ExecutionResult result, RequestThread requestThread) {
    // nothing to do here
  }

  @Override
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread, Exception ex) {
    // nothing to do here
  }

}
