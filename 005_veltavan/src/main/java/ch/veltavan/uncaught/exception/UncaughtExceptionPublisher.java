package ch.veltavan.uncaught.exception;

import ch.veltavan.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Publishes uncaught exceptions to all registered {@link UncaughtExceptionListener}s. This class
 * is a singleton: Ivy installs a {@link Thread#setDefaultUncaughtExceptionHandler(java.lang.Thread.UncaughtExceptionHandler) default uncaught exception handler}
 * (if none is set yet) that calls #getUncaughtExceptionPublisher().uncaughtException.
 */
public class UncaughtExceptionPublisher
{
  private static final Logger LOGGER = Logger.getClassLogger(UncaughtExceptionPublisher.class);

  private static final UncaughtExceptionPublisher publisher = new UncaughtExceptionPublisher();

  private final List<UncaughtExceptionListener> listeners = new CopyOnWriteArrayList<>();
  
  static {
    // An existing default handler is kept. In that case this class does not install its own
    // handler.
    if (Thread.getDefaultUncaughtExceptionHandler() == null)
    {
      Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
    }
  }
  
  public static UncaughtExceptionPublisher getUncaughtExceptionPublisher()
  {
    return publisher;
  }

  /**
   * Adds a listener to be informed about uncaught exceptions in all threads.
   * 
   * @param listener not null
   */
  public synchronized void addUncaughtExceptionListener(UncaughtExceptionListener listener)
  {
    // Null, and any listener equal to one already registered, is ignored, so each listener is
    // notified only once.
    if (listener != null && !listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void removeUncaughtExceptionListener(UncaughtExceptionListener listener)
  {
    if (listener != null)
    {
      listeners.remove(listener);
    }
  }
  
  public void removeAllListeners()
  {
    listeners.clear();
  }
  
  void uncaughtException(Thread thread, Throwable uncaughtException)
  {
    for (UncaughtExceptionListener listener : listeners)
    {
      // Each listener is isolated: anything it throws is logged and the remaining listeners still
      // run.
      try
      {
        listener.uncaughtException(thread, uncaughtException);
      }
      catch (Throwable th)
      {
        LOGGER.fatal("Error in uncaught exception listener", th);
      }
    }
  }
}
