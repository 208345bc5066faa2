package ch.veltavan.ivy.bpm.engine.restricted.event;

/**
 * Allows to listen to finished delivery of events.
 * 
 */
public interface IBpmEngineEventDeliveryListener
{
  /**
   * Is invoked when an event was delivered.
   * 
   * @param event the event that was delivered
   */
  public void eventWasDelivered(BpmEngineEvent event);
}
