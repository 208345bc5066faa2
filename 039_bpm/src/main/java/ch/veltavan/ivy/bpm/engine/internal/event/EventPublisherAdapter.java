package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

/**
 * 
 * No-op implementation of the interface {@link IEventPublisherInternal}
 *
 */
public abstract class EventPublisherAdapter implements IEventPublisherInternal
{
  /**
   * Every send method is empty, so a subclass overrides only the events it cares about. All
   * arguments are ignored, whether null or not.
   */
  @Override
  public void sendModelStartedEvent()
  {
    // default empty implementation
  }

  @Override
  public void sendModelStoppedEvent()
  {
    // default empty implementation
  }

  @Override
  public void sendRequestStartedEvent(IRequestThread requestThread)
  {
    // default empty implementation
  }

  @Override
  public void sendRequestFinishedEvent(IRequestThread requestThread)
  {
    // default empty implementation
  }

  @Override
  public void sendRequestFailedEvent(IRequestThread requestThread, Throwable error)
  {
    // default empty implementation
  }

  @Override
  public void sendRequestSuspendedEvent(IRequestThread requestThread, IIvyBreakpoint breakpoint)
  {
    // default empty implementation
  }

  @Override
  public void sendRequestResumedEvent(IRequestThread requestThread)
  {
    // default empty implementation
  }
  
  @Override
  public void sendProcessStartedEvent(IRequestThread requestThread)
  {
    // default empty implementation
  }

  @Override
  public void sendProcessFinishedEvent(IRequestThread requestThread)
  {
    // default empty implementation
  }

  @Override
  public void sendProcessFailedEvent(IRequestThread requestThread, Throwable error)
  {
    // default empty implementation
  }
  
  @Override
  public void sendPreElementExecutionEvent(PreElementExecutionEventParameter params)
  {
    // default empty implementation
  }

  @Override
  public void sendPostElementExecutionEvent(PostElementExecutionEventParameter params)
  {
    // default empty implementation
  }

  @Override
  public void sendFailedElementExecutionEvent(FailedElementExecutionEventParameter params)
  {
    // default empty implementation
  }
  
  @Override
  public void sendPreStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    // default empty implementation
  }

  @Override
  public void sendPostStartBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    // default empty implementation
  }

  @Override
  public void sendPreFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    // default empty implementation
  }

  @Override
  public void sendPostFinishBackgroundOperationEvent(IRequestThread requestThread, IProcessElement processElement)
  {
    // default empty implementation
  }

  /**
   * A subclass that delivers events should also return true here, because false tells callers that
   * nobody receives events.
   */
  @Override
  public boolean hasReceivers()
  {
    return false;
  }
}
