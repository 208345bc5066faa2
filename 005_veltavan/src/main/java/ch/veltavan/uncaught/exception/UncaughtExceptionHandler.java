package ch.veltavan.uncaught.exception;

/**
 * The Ivy default uncaught exception handler.
 */
class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // Delegates to the singleton, so listeners can change without reinstalling this handler.
    UncaughtExceptionPublisher.getUncaughtExceptionPublisher().uncaughtException(t, e);
  }
}
