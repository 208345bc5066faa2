/*
 * A listener record that logs each uncaught exception it receives through its logger and level.
 * Static methods register one shared instance (category ch.veltavan, level FATAL) with the
 * publisher and remove it again.
 */
package ch.veltavan.uncaught.exception;

import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

/**
 * Logs uncaught exceptions.
 *
 */
public record UncaughtExceptionLogger(Logger logger, Level level) implements UncaughtExceptionListener {

  /**
   * Kept so that uninstall removes the very listener that install registered; both methods are
   * synchronized on the class to guard it.
   */
  private static UncaughtExceptionLogger uncaughtExceptionLogger;
  
  /**
   * installs the default uncaught exception logger on UncaughtExceptionPublisher
   */
  public static synchronized void installUncaughtExceptionLogger() {
    uncaughtExceptionLogger = new UncaughtExceptionLogger(
            Logger.getLogger("ch.veltavan"), Level.FATAL);
    UncaughtExceptionPublisher.getUncaughtExceptionPublisher().addUncaughtExceptionListener(uncaughtExceptionLogger);
  }
  
  /**
   * removes the default uncaught exception logger from UncaughtExceptionPublisher
   */
  public static synchronized void uninstallUncaughtExceptionLogger() {
    if (uncaughtExceptionLogger != null) {
      UncaughtExceptionPublisher.getUncaughtExceptionPublisher().removeUncaughtExceptionListener(uncaughtExceptionLogger);
      uncaughtExceptionLogger = null;
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable t) {
    // Assertion errors get their own message text; all other throwables share the generic one at
    // the same level.
    if (t instanceof AssertionError) {
      logger.log(level, "Assertion failed in thread {0}", t, thread);
    } else {
      logger.log(level, "Uncaught exception in thread {0}", t, thread);
    }
  }

}
