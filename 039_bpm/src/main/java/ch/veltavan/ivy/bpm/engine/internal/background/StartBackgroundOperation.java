/*
 * Hands a background task to the executor held by the execution context and returns an empty
 * result. Like FinishBackgroundOperation, it takes its process element from the wrapped
 * BackgroundTask and brackets its work with pre and post events of its own kind. The failed event
 * sends nothing.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionStep;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.error.BpmError;

public class StartBackgroundOperation extends ExecutionStep
{
  private final BackgroundTask backgroundTask;

  public StartBackgroundOperation(BackgroundTask backgroundTask)
  {
    this.backgroundTask = backgroundTask;
  }

  @Override
  public ExecutionResult execute(ExecutionContext executionContext) throws BpmError
  {
    executionContext.getBackgroundTaskExecutor().executeTask(backgroundTask);
    // The returned result carries nothing from the task: unless executeTask throws, it is empty
    // whatever the task later produces.
    return ExecutionResult.empty();
  }

  @Override
  public void sendPreExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread)
  {
    eventSender.sendPreStartBackgroundOperationEvent(requestThread, getProcessElement());
  }

  @Override
  public void sendPostExecutionEvent(IEventPublisherInternal eventSender, ExecutionResult result, RequestThread requestThread)
  {
    eventSender.sendPostStartBackgroundOperationEvent(requestThread, getProcessElement());
  }

  @Override
  public void sendFailedExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread, Exception ex)
  {
  }

  @Override
  public ProcessElement getProcessElement()
  {
    return backgroundTask.getProcessElement();
  }
}
