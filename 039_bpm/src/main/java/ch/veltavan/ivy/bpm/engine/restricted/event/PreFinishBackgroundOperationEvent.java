package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * Sent when the background operation of a process element has ended, before its result is taken over.
 */
public class PreFinishBackgroundOperationEvent extends BackgroundOperationEvent
{
  public PreFinishBackgroundOperationEvent(IBpmEngine bpmEngine, IRequestThread requestThread, IProcessElement element)
  {
    super(bpmEngine, requestThread, element);
  }
}
