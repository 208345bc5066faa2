package ch.veltavan.ivy.event;

import java.util.EnumSet;

/**
 * Registers {@link ISystemEventListener}s for {@link SystemEventCategory categories} and sends
 * {@link SystemEvent}s to the listeners of the event's category.
 */
public interface ISystemEventDispatcher
{
  /**
   * Outcome of sending an event.
   */
  public enum DispatchStatus
  {
    /** every listener got the event */
    OK,
    /** at least one listener failed */
    ERROR,
    /** the event was refused because it lacks the token its category needs */
    WRONG_TOKEN;

    /**
     * The constants are shared by all dispatches, so only the most recent error is kept.
     */
    private volatile Exception lastError;

    /**
     * Records an exception a listener has thrown.
     *
     * @param error the exception
     */
    public void addError(Exception error)
    {
      lastError = error;
    }
  }

  /**
   * @param categories the categories to listen to
   * @param listener the listener
   */
  public void addSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener);

  /**
   * @param categories the categories to stop listening to
   * @param listener the listener
   */
  public void removeSystemEventListener(EnumSet<SystemEventCategory> categories, ISystemEventListener listener);

  /**
   * @param event the event
   * @return the outcome
   */
  public DispatchStatus sendSystemEvent(SystemEvent<?> event);
}
