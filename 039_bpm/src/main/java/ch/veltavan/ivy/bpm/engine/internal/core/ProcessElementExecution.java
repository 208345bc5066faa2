/*
 * Runs one process element at one of its inputs with an incoming token. ExecutionStepCreator
 * creates one of these for each input a token reaches. The element itself does the work, and the
 * send methods build event parameters from the element, the input and the token.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.FailedElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.event.PostElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.event.PreElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.PID;

class ProcessElementExecution extends ExecutionStep {

  private final ProcessElementInput input;
  /**
   * Null when the step starts directly at an input rather than following an output's sequence
   * flow.
   */
  private final ProcessElementOutput output;
  private final ProcessToken in;

  ProcessElementExecution(ProcessElementInput input, ProcessElementOutput output, ProcessToken in) {
    this.input = input;
    this.output = output;
    this.in = in;
  }

  @Override
  public ExecutionResult execute(ExecutionContext executionContext)
      throws BpmError {
    try {
      return input.getProcessElement().execute(input, in, executionContext);
    } catch (Exception ex) {
      return new BpmErrorHandler(input.getProcessElement(), in).handleException(ex);
    }
  }

  @Override
  public String toString() {
    return ProcessElementExecution.class.getSimpleName() + " [input=" + input + "]";
  }

  @Override
  public void sendPreExecutionEvent(IEventPublisherInternal eventSender,
          RequestThread requestThread) {
    PreElementExecutionEventParameter params = new PreElementExecutionEventParameter(
            getProcessElement(), requestThread, getInputSequenceFlowId(), input.getName(), in);

    eventSender.sendPreElementExecutionEvent(params);
  }

  private PID getInputSequenceFlowId() {
    // Passes output as stored, so for a step created without an output the flow lookup receives
    // null.
    return input.getSequenceFlowTo(output);
  }

  @Override
  public void sendPostExecutionEvent(IEventPublisherInternal eventSender,
          ExecutionResult result, RequestThread requestThread) {
    // For an empty result the first token is null, and that null goes into the event.
    PostElementExecutionEventParameter params = new PostElementExecutionEventParameter(
            getProcessElement(), requestThread, result.getFirstToken());

    eventSender.sendPostElementExecutionEvent(params);
  }

  @Override
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender,
          RequestThread requestThread, Exception exception) {
    // Reports the incoming token, because no result exists after a failure.
    FailedElementExecutionEventParameter params = new FailedElementExecutionEventParameter(
            getProcessElement(), exception, requestThread, in);

    eventSender.sendFailedElementExecutionEvent(params);
  }

  @Override
  public ProcessElement getProcessElement() {
    return input.getProcessElement();
  }

}
