package ch.veltavan.ivy.bpm.engine.restricted.event;

/**
 * Observes events fired by the BPM engine.
 */
public interface IBpmEngineEventListener
{
  /**
   * Receives each engine event this listener is registered for.
   */
  public void eventOccured(BpmEngineEvent event);
}
