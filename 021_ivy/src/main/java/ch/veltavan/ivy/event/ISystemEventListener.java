package ch.veltavan.ivy.event;

/**
 * Listens to the {@link SystemEvent}s of the categories it is registered for at an
 * {@link ISystemEventDispatcher}.
 */
public interface ISystemEventListener
{
  /**
   * @param event the event
   */
  public void handleSystemEvent(SystemEvent<?> event);
}
