package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * Sent before the background operation of a process element is started.
 */
public class PreStartBackgroundOperationEvent extends BackgroundOperationEvent
{
  public PreStartBackgroundOperationEvent(IBpmEngine bpmEngine, IRequestThread requestThread, IProcessElement element)
  {
    super(bpmEngine, requestThread, element);
  }
}
