package ch.veltavan.ivy.performance.restricted;

import ch.veltavan.log.Logger;

/**
 * Logs peformance related informations
 */
public final class PerformanceLogger
{
  private final Logger logger;

  private PerformanceLogger(Logger logger)
  {
    this.logger = logger;
  }
  
  /**
   * Create a new performance logger for a specific named scope
   * @param name the scope name
   * @return the logger
   */
  public static PerformanceLogger create(String name)
  {
    // Every scope logs under the shared prefix, e.g. create("db") uses
    // "ch.veltavan.ivy.performance.db", so its debug level controls all scopes.
    Logger logger = Logger.getLogger("ch.veltavan.ivy.performance."+name);
    return new PerformanceLogger(logger);
  }

  /**
   * Timesnap for measurement
   */
  public interface Handle
  {
    /**
     * Called before the action
     * @param message
     * @param arguments
     */
    void start(String message, Object... arguments);
    /**
     * Called after the action; the message is logged with the duration in ms appended
     * @param message
     * @param arguments
     */
    void finish(String message, Object... arguments);
  }
  
  /**
   * Starts a new handle for a performance relevant execution block.
   * If the performance logging is disabled a {@link NoOperationHandle} is returned.
   */
  public Handle start()
  {
    // The debug level is read once per handle. Enabling debug later does not turn an existing
    // no-op handle into a timing one.
    if (logger.isDebugEnabled())
    {
      return new DefaultHandle(logger);
    }
    else
    {
      return new NoOperationHandle();
    }
  }
  
  public static final class DefaultHandle implements Handle
  {
    private final Logger logger;
    private final long timeInMillis;

    private DefaultHandle(Logger logger)
    {
      this.logger = logger;
      // The clock starts when the handle is created, not when Handle.start is called, so the
      // duration includes any time between the two calls.
      this.timeInMillis = System.currentTimeMillis();
    }

    @Override
    public void start(String message, Object... arguments)
    {
      logger.debug(message, arguments);
    }
    
    @Override
    public void finish(String message, Object... arguments)
    {
      long durationInMillis = System.currentTimeMillis() - timeInMillis;
      // The duration is appended to the message before the arguments are applied, e.g. "load took
      // 42ms". Wall-clock time can jump, so the value can be off or negative.
      String durationMessage = message + " took "+durationInMillis+"ms";
      logger.debug(durationMessage, arguments);
    }
  }

  /**
   * Default implementation when the peformance logging is not enabled
   */
  public static final class NoOperationHandle implements Handle
  {
    @Override
    public void start(String message, Object... arguments)
    {
    }
    
    @Override
    public void finish(String message, Object... arguments)
    {
    }
  }
}
