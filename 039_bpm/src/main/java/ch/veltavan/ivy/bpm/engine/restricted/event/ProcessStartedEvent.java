package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

/**
 * Gets fired when a process is started.
 *
 */
public class ProcessStartedEvent extends RequestEvent
{
  /**
   * Create a new event.
   */
  public ProcessStartedEvent(IBpmEngine source, IRequestThread requestThread)
  {
    // Carries only the engine and the request thread.
    super(source, requestThread);
  }
}
