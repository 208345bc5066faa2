/*
 * Publishes through an MBassador bus. After dispatch returns, it rethrows to the caller any errors
 * that the ErrorHandler recorded on error-aware events, so other events' failures stay log-only.
 */
package ch.veltavan.bus.internal;

import ch.veltavan.bus.IErrorAwareEvent;
import ch.veltavan.bus.IEventBus;

import java.util.List;

import javax.inject.Singleton;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.common.IMessageBus;

/**
 * Implementation of a custom defined event bus.
 *
 */
@Singleton
public class EventBus implements IEventBus
{
  private final ErrorHandler logger;
  private IMessageBus<Object, ?> mBassador;

  protected EventBus()
  {
    logger = new ErrorHandler();
    mBassador = new MBassador(logger);
    // The same ErrorHandler object both receives publication errors and, subscribed here, logs
    // every published message.
    mBassador.subscribe(logger);
  }

  @Override
  public void publish(Object message)
  {
    mBassador.publish(message);
    
    handleErrors(message);
  }

  @Override
  public void subscribe(Object eventHandler) 
  {
    mBassador.subscribe(eventHandler);
  }

  @Override
  public void unsubscribe(Object eventHandler) 
  {
    mBassador.unsubscribe(eventHandler);
  }

  /**
   * Rethrows the first error that an event handler raised for an error aware event.
   */
  private void handleErrors(Object message)
  {
    if(message instanceof IErrorAwareEvent)
    {
      List<Throwable> occuredErrors = ((IErrorAwareEvent)message).getOccuredErrors();
      if(!occuredErrors.isEmpty())
      {
        // Only the first error propagates. Unchecked throwables are rethrown as they are, while
        // checked ones are wrapped, so an IOException becomes RuntimeException(IOException).
        Throwable firstError = occuredErrors.get(0);
        if(firstError instanceof RuntimeException)
        {
          throw ((RuntimeException)firstError);
        }
        else if(firstError instanceof Error)
        {
          throw ((Error)firstError);
        }
        throw new RuntimeException(firstError);
      }
    }
  }

}
