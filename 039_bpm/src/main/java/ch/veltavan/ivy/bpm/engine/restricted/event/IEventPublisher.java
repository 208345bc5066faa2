package ch.veltavan.ivy.bpm.engine.restricted.event;

/**
 * Interface for an event class with listeners.
 * 
 *
 */
public interface IEventPublisher
{
  /**
   * Adds an {@link IBpmEngineEventListener} listener.
   * @param listener An {@link IBpmEngineEventListener} listener.
   */
  public void addEventListener(IBpmEngineEventListener listener);

  /**
   * Removes an {@link IBpmEngineEventListener} listener.
   * @param listener The {@link IBpmEngineEventListener} listener to remove.
   */
  public void removeEventListener(IBpmEngineEventListener listener);
}
