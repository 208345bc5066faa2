/*
 * Performs a process call through the call service and then continues at the caller's default
 * call-return input, which is read from the top frame of the returned token's call stack. It sends
 * no pre-execution, post-execution or failure events.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.error.CallExceptionHandler;
import ch.veltavan.ivy.bpm.error.BpmError;

public class ProcessCallExecution extends ExecutionStep {

  private final ProcessCallTarget target;
  private final ProcessToken token;

  public ProcessCallExecution(ProcessCallTarget target, ProcessToken token) {
    this.target = target;
    this.token = token;
  }

  @Override
  public ExecutionResult execute(ExecutionContext executionContext)
      throws BpmError {
    try {
      ICallService callService = executionContext.getCallService();
      ProcessToken resultToken = callService.call(target, token);
      // A null token means there is nothing to continue yet, so the empty result is returned and
      // no follow-up steps are created.
      if (resultToken == null) {
        return ExecutionResult.empty();
      }
      // Throws EmptyStackException if the returned token's call stack is empty.
      ProcessElementInput returnInput = resultToken.getCallStack().peekCallReturnInput();
      return ExecutionResult.proceedAtInput(returnInput, resultToken);
    } catch (BpmError ex) {
      // Only BpmError is handled here, using the original calling token rather than the result
      // token; other exceptions propagate.
      return new CallExceptionHandler(token).handleException(ex);
    }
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
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender,
          RequestThread requestThread, Exception exception) {
    // nothing to do here
  }

}
