package ch.veltavan.uncaught.exception;

/**
 * Implementations of this interface can be registered in the {@link UncaughtExceptionPublisher}. They will be
 * notified about uncaught exceptions.
 * <p>
 * The exception handler will be called before the thread terminates.
 */
public interface UncaughtExceptionListener {
  /**
   * Method called by Ivy in case of an uncaught exception.
   * <p>
   * In case of thread termination it is <strong>highly</strong> recommended that this call is handled
   * within the next call stack since the deep call stack for example when Thread#stop is used 
   * could be destined to an early death!
   * </p>
   */
  void uncaughtException(Thread thread, Throwable e);
}
