package ch.veltavan.bus;

import ch.veltavan.bus.internal.EventBus;
import ch.veltavan.di.restricted.DiCore;

import com.google.inject.ImplementedBy;

@ImplementedBy(value = EventBus.class)
public interface IEventBus
{

  /**
   * Registers an object as event handler for the events dispatched
   * with publish().
   */
  void subscribe(Object eventHandler);

  /**
   * Dispatch the given message, i.e. call all event handler methods annotated with 
   * {@link net.engio.mbassy.listener.Handler}.
   */
  void publish(final Object message);

  /**
   * Unsubscribe an event handler object
   */
  void unsubscribe(Object eventHandler);

  static IEventBus getInstance()
  {
    return DiCore.getGlobalInjector().getInstance(IEventBus.class);
  }
}
