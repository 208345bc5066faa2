/*
 * Adapts the EventBus interface onto an MBassador bus, which dispatches messages to handler
 * methods, and turns a failed publication into an exception thrown back to the publisher.
 */
package ch.veltavan.bus.impl;

import ch.veltavan.bus.EventBus;

import jakarta.inject.Singleton;

import java.lang.reflect.InvocationTargetException;

import net.engio.mbassy.bus.IMessagePublication;
import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.common.IMessageBus;

@Singleton
public class EventBusImpl implements EventBus {
  private final BusLogger logger;
  private final IMessageBus<Object, ?> mBassador;

  protected EventBusImpl() {
    logger = new BusLogger();
    // The BusLogger serves twice: it receives publication errors here and, once subscribed below,
    // every published message, since its handler takes Object.
    mBassador = new MBassador<Object>(logger);
    mBassador.subscribe(logger);
  }

  @Override
  public void subscribe(Object eventHandler) {
    mBassador.subscribe(eventHandler);
  }

  @Override
  public void unsubscribe(Object eventHandler) {
    mBassador.unsubscribe(eventHandler);
  }

  @Override
  public void publish(Object message) {
    IMessagePublication publish = mBassador.publish(message);
    if (publish.hasError()) {
      handleError(publish);
    }
  }

  private void handleError(IMessagePublication publish) {
    Throwable throwable = publish.getError().getCause();
    // When the cause is an InvocationTargetException, the handler's own exception is rethrown if
    // unchecked; a checked one falls through and the whole cause is wrapped below.
    if (throwable instanceof InvocationTargetException) {
      throwEx(throwable.getCause());
    }
    throwEx(throwable);
    throw new RuntimeException(throwable);
  }

  private void throwEx(Throwable throwable) {
    if (throwable instanceof RuntimeException) {
      RuntimeException ex = (RuntimeException) throwable;
      throw ex;
    }
    if (throwable instanceof Error) {
      Error error = (Error) throwable;
      throw error;
    }
  }
}
