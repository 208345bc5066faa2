package ch.veltavan.bus;

import java.util.List;

/**
 * Implement this interface if you want to be notified if an error occurred 
 *   within other event handlers listening for this event.
 *   
 *   The event bus will call {@link #errorOccured(Throwable)} for every
 *   exception the bus encounters on an event sent to this IErrorAwareEvent.
 *   
 */
public interface IErrorAwareEvent
{

  /**
   * Errors that occurred in event handlers listening for the same event
   * 
   */
  void errorOccured(Throwable throwable);
  

  /**
   * Returns the errors occurred 
   */
  List<Throwable> getOccuredErrors();
 
}
