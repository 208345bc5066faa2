package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

/**
 * Fired when the model of the related engine is getting stopped.
 *
 */
public class ModelStoppedEvent extends BpmEngineEvent
{
  
  /**
   * Construct new event.
   * @param source the event source.
   */
  public ModelStoppedEvent(IBpmEngine source)
  {
    // Carries only the source engine; fired while the model is stopping.
    super(source);
  }
}
