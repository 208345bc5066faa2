package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

/**
 * Gets fired when a request is resumed.
 */
public class RequestResumedEvent extends RequestEvent
{
  /**
   * Create a new event.
   */
  public RequestResumedEvent(IBpmEngine source, IRequestThread requestThread)
  {
    // Carries only the engine and the request thread.
    super(source, requestThread);
  }
}
