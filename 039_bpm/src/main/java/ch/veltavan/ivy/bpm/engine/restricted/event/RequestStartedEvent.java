package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

/**
 * Sent when the engine starts to execute a request.
 */
public class RequestStartedEvent extends RequestEvent
{
  public RequestStartedEvent(IBpmEngine source, IRequestThread requestThread)
  {
    super(source, requestThread);
  }
}
