/*
 * Resumes a process element once its background task has finished. It puts the task's result on
 * the task's process token, then runs the element again through the element's default
 * background-return input. An exception from that run is handed to a BpmErrorHandler built for the
 * same element and token, whose result is returned in place of the exception. The pre and post
 * events report the finish of a background operation; the failed event sends nothing.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionStep;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.error.BpmError;

public class FinishBackgroundOperation extends ExecutionStep
{
  private final BackgroundTask backgroundTask;

  public FinishBackgroundOperation(BackgroundTask backgroundTask)
  {
    this.backgroundTask = backgroundTask;
  }

  @Override
  public ExecutionResult execute(ExecutionContext executionContext) throws BpmError
  {
    ProcessElement processElement = getProcessElement();
    ProcessElementInput backgroundInput = processElement.getBackgroundReturnInput().getDefault();
    ProcessToken processToken = backgroundTask.getProcessToken();
    // The result is set before the element runs, so it is already on the token that execute
    // receives.
    processToken.setBackgroundTaskResult(backgroundTask.getResult());
    try {
      return processElement.execute(backgroundInput, processToken, executionContext);
    }
    catch (Exception ex) {
      // Any exception from the element run, checked or unchecked, is converted into a result here
      // instead of leaving this method.
      return new BpmErrorHandler(processElement, processToken).handleException(ex);
    }
  }

  @Override
  public void sendPreExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread)
  {
    eventSender.sendPreFinishBackgroundOperationEvent(requestThread, getProcessElement());
  }

  @Override
  public void sendPostExecutionEvent(IEventPublisherInternal eventSender, ExecutionResult result, RequestThread requestThread)
  {
    eventSender.sendPostFinishBackgroundOperationEvent(requestThread, getProcessElement());
  }

  @Override
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread, Exception ex)
  {
  }

  @Override
  public ProcessElement getProcessElement()
  {
    // The element comes from the task, so a start step and a finish step built from the same task
    // report the same element.
    return backgroundTask.getProcessElement();
  }

}
