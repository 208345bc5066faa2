package ch.veltavan.ivy.security.synch;

import ch.veltavan.api.PublicAPI;

import org.apache.log4j.Level;

/**
 * Interface of the listener which gets notified about log entries of a synchronization,
 * status updates and the finishing of a synchronization job.
 */
@PublicAPI
@Deprecated(since = "9.4", forRemoval = true)
public interface SynchronizationListener
{
  /**
   * This method will be called whenever a new log entry is added to the synchronization log.
   * 
   * @param level the level of the log entry
   * @param message the message of the log entry
   * @param exceptionThatCausedTheException the exception of the log entry
   */
  @PublicAPI
  void handleLog(Level level, String message, Throwable exceptionThatCausedTheException);
  
  /**
   * This method will be called whenever there is a status of the synchronization request that should be updated.
   * 
   * @param updateEvent the update event
   */
  @PublicAPI
  void handleUpdate(UpdateEvent updateEvent);
  
  /**
   * This method will be called when the synchronization job finished with a final event showing the final status.
   * 
   * @param event the final update event
   */
  @PublicAPI
  void handleFinished(UpdateEvent event);

}
