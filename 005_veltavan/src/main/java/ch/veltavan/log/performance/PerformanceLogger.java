package ch.veltavan.log.performance;

import ch.veltavan.log.Logger;

/**
 * Performance logger for publishing performance measurements.
 * <p>
 * When using a logger for measurement purposes some caution should be applied.
 * Check the actual state of the logger before creating actual log messages.
 * </p>
 * <p>
 * <b>Usage:</b>
 * 
 * <pre>
 * PerformanceLogger logger = PerformanceLogger.create("scope");
 * var handle = logger.start();
 * ...
 * handle.finish("message {0}", 123);
 * </pre>
 * 
 */
public final class PerformanceLogger {

  /** {@link Logger} used for publishing the actual messages. */
  private final Logger logger;

  private PerformanceLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Create a new {@link PerformanceLogger} instance for the given scope. Log message are published in the "ch.veltavan.ivy.performance.[scope]" category.
   * 
   * @param scope the scope of the performance logger.
   * @return the newly created {@link PerformanceLogger} instance.
   */
  public static PerformanceLogger create(String scope) {
    // The scope is appended as is, so a null scope gives the category suffix "null".
    var logger = Logger.getLogger("ch.veltavan.ivy.performance." + scope);
    return new PerformanceLogger(logger);
  }

  /**
   * Start a new performance measurement.
   * 
   * @return the {@link Handle} of the started measurement.
   */
  public Handle start() {
    // Debug state is read only here. A handle created while debug is off stays a no-op, even if
    // debug is switched on before finish().
    if (logger.isDebugEnabled()) {
      return new DefaultHandle(logger);
    } else {
      return new NoOperationHandle();
    }
  }

  /**
   * Handle used for starting / finishing of a performance measurement.
   *
   */
  public static interface Handle {
    /**
     * Publishes a debug start log message.
     * 
     * @param message the log message.
     * @param arguments the message arguments.
     */
    void start(String message, Object... arguments);

    /**
     * Publishes a debug finish log message. The actual execution time is calculated and appended to the message.
     * 
     * @param message the log message.
     * @param arguments the message arguments.
     */
    void finish(String message, Object... arguments);
  }

  /**
   * Handle implementation using a {@link Logger} to publish messages.
   *
   */
  public static final class DefaultHandle implements Handle {

    private final Logger logger;
    private final long timeInMillis;

    /**
     * Create new {@link DefaultHandle} instance.
     * 
     * @param logger the logger used for publishing log messages.
     */
    private DefaultHandle(Logger logger) {
      this.logger = logger;
      // Timing starts when PerformanceLogger.start() creates the handle, not when
      // Handle.start(...) is called, so the start message is optional.
      this.timeInMillis = System.currentTimeMillis();
    }

    @Override
    public void start(String message, Object... arguments) {
      logger.debug(message, arguments);
    }

    @Override
    public void finish(String message, Object... arguments) {
      var durationInMillis = System.currentTimeMillis() - timeInMillis;
      // The suffix is appended before formatting, so placeholders still bind to arguments: "load
      // {0}" finishing after 42 ms becomes "load {0} took 42ms".
      logger.debug(message + " took " + durationInMillis + "ms", arguments);
    }
  }

  /**
   * Handle implementation which discards the log messages. No-operation implementation.
   *
   */
  public static final class NoOperationHandle implements Handle {

    @Override
    public void start(String message, Object... arguments) {}

    @Override
    public void finish(String message, Object... arguments) {}
  }
}
