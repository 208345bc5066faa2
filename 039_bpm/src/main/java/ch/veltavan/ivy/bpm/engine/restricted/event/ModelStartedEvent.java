package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

/**
 * Fired when the model of the related engine is started.
 */
public class ModelStartedEvent extends BpmEngineEvent
{
  
  /**
   * Construct new event.
   * @param source the event source.
   */
  public ModelStartedEvent(IBpmEngine source)
  {
    // Carries only the source engine, no further data.
    super(source);
  }
}
