/*
 * Logs every published event at debug level and receives handler failures from the bus. Each
 * failure is unwrapped and then either handed to the event, if it tracks its own errors, or logged
 * as a warning.
 */
package ch.veltavan.bus.internal;

import ch.veltavan.bus.IErrorAwareEvent;
import ch.veltavan.log.Logger;

import java.lang.reflect.InvocationTargetException;

import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;
import net.engio.mbassy.listener.Handler;

/**
 * Logs published events and handles errors raised by event handlers
 * on the event bus.
 */
public class ErrorHandler implements IPublicationErrorHandler
{
  private final static Logger LOGGER = Logger.getPackageLogger(ErrorHandler.class);
  
  @Handler
  public void eventOccured(Object event)
  {
    LOGGER.debug("Event occured: " + event);
  }

  public void handleError(PublicationError error)
  {
    Object message = error.getPublishedMessage();
    Throwable cause = error.getCause();
    // Handler failures may arrive wrapped by reflective invocation, so the handler's own exception
    // is unwrapped before it is recorded or logged.
    if(cause instanceof InvocationTargetException)
    {
      cause = ((InvocationTargetException)cause).getTargetException();
    }
    if(message instanceof IErrorAwareEvent)
    {
      ((IErrorAwareEvent)message).errorOccured(cause);
      LOGGER.debug("Error occured: ", cause);
    }
    else
    {
      LOGGER.warn("Error occured: ", cause);
    }
  }

  
}
