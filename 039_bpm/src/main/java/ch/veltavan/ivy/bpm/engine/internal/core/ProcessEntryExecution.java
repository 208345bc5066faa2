/*
 * Starts a process at an entry point by calling the offering element's entry method with the entry
 * path. Unlike ProcessElementExecution, this step has no input and no incoming token. Its events
 * therefore carry the entry path instead of a sequence flow id, and its failure event carries no
 * token.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.FailedElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.event.PostElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.event.PreElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessEntryPoint;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.error.BpmError;

class ProcessEntryExecution extends ExecutionStep {

  /**
   * Supplies both the element to run and the entry path passed to it.
   */
  private final ProcessEntryPoint processEntryPoint;

  ProcessEntryExecution(ProcessEntryPoint processEntryPoint) {
    this.processEntryPoint = processEntryPoint;
  }

  @Override
  // no input to handle exception for, therefore handle it for element that offers the entry
  public ExecutionResult execute(
      ExecutionContext executionContext) throws BpmError {
    try {
      return processEntryPoint.getProcessElement().entry(processEntryPoint.getEntryPath(), executionContext);
    } catch (Exception ex) {
      // With no incoming token available, a new empty ProcessToken is created for the error
      // handler; any Exception is caught, not only BpmError.
      return new BpmErrorHandler(processEntryPoint.getProcessElement(), new ProcessToken()).handleException(ex);
    }
  }

  @Override
  public String toString() {
    return ProcessEntryExecution.class.getSimpleName() + " [processEntryPoint=" + processEntryPoint + "]";
  }

  @Override
  public void sendPreExecutionEvent(IEventPublisherInternal eventSender,
      RequestThread requestThread) {
    // The entry path takes the place of the sequence flow id, input name and token that
    // ProcessElementExecution passes.
    PreElementExecutionEventParameter params = new PreElementExecutionEventParameter(
            getProcessElement(),
            requestThread,
            processEntryPoint.getEntryPath());

    eventSender.sendPreElementExecutionEvent(params);
  }

  @Override
  public void sendPostExecutionEvent(IEventPublisherInternal eventSender,
      ExecutionResult result,
      RequestThread requestThread) {

    // The token is null when the entry produced the empty result.
    PostElementExecutionEventParameter params = new PostElementExecutionEventParameter(
            getProcessElement(),
            requestThread,
            result.getFirstToken());

    eventSender.sendPostElementExecutionEvent(params);
  }

  @Override
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender,
      RequestThread requestThread,
      Exception exception) {
    // The token is null because this step never had an incoming one.
    FailedElementExecutionEventParameter params = new FailedElementExecutionEventParameter(
            getProcessElement(),
            exception,
            requestThread,
            null);

    eventSender.sendFailedElementExecutionEvent(params);
  }

  @Override
  public ProcessElement getProcessElement() {
    return processEntryPoint.getProcessElement();
  }

}
