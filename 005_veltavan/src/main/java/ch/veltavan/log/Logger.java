package ch.veltavan.log;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.log.impl.LoggerImpl;

import java.util.function.Supplier;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.AppenderAttachable;

/**
 * Wraps the logging service.
 */
@PublicAPI
public interface Logger extends ILogger, AppenderAttachable
{

  /**
   * Returns the logger that best matches the name.
   *
   * @param category the name of the logger to retrieve
   * @return the logger
   */
  @PublicAPI
  public static Logger getLogger(String category)
  {
    // Delegates to log4j with the ivy logger factory, so loggers created for a new name are
    // LoggerImpl instances. If log4j returns any other logger type for this name, a
    // RuntimeException is thrown instead.
    return LoggerImpl.getLogger(category);
  }

  /**
   * Returns a Logger for the given target class.
   * The config for this logger is matched to by the target fully qualified classname.
   *
   * @param category the class whose name is used as logger name
   * @return the logger
   */
  @PublicAPI
  public static Logger getLogger(Class category)
  {
    // Uses the same name as getClassLogger, e.g. LoggerImpl.class gives
    // "ch.veltavan.log.impl.LoggerImpl". Nested classes use their binary name, e.g. "Outer$Inner".
    // Because the logger hierarchy splits on dots, a config for Outer does not apply to
    // Outer$Inner.
    return getLogger(category.getName());
  }

  /**
   * Returns a Logger instance that is bound to the specified instance of {@link Class}.
   * <p>
   * The logger configuration is loaded from using fully qualified classname of the class as
   * base for the configuration lookup inside the central logging configuration (log4j.xml)
   *
   * @param clazz that logger must match to
   *
   * @return a logger instance that is bound to the specific classes logger configuration
   */
  public static Logger getClassLogger(Class<?> clazz)
  {
    // The lookup is identical to getLogger(Class). A name without a config of its own inherits
    // level and appenders from the nearest configured dotted ancestor, e.g. "ch.veltavan.log.impl",
    // then "ch.veltavan.log", then "ch.veltavan".
    return getLogger(clazz.getName());
  }

  /**
   * Returns a Logger instance that is bound to the specified instance of {@link Class}.
   * <p>
   * Using this logger instance can make sense, when the class name would trigger
   * a too specific logger and you want to configure the package of the class.
   * E.g. the class name triggers a internal class logger inside the ivy logger config
   * and you do not see the log output ouf this class for debugging.
   *
   * @param clazz inside the package the logger must match to
   *
   * @return a logger instance that is bound to the specific package logger configuration
   */
  public static Logger getPackageLogger(Class<?> clazz)
  {
    // Drops the class name, e.g. LoggerImpl.class gives "ch.veltavan.log.impl". All classes of one
    // package therefore share a single logger instance and its config.
    return getLogger(clazz.getPackage().getName());
  }

  /**
   * Logs the results of a lambda expression.
   * <p>
   * This is useful for utterly expensive log operations. If the log level ist not high enough
   * no computation is performed.
   *
   * @param messageSupplier supplies the message to log
   */
  void debug(Supplier<String> messageSupplier);

  /**
   * Check if the named logger is enabled for the TRACE level.
   *
   * @return true if the TRACE level is enabled.
   */
  public boolean isTraceEnabled();

  /**
   * Log a message object with the TRACE level.
   *
   * @param message - the message object to log.
   */
  public void trace(final Object message);

  /**
   * Log a message object with the TRACE level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t the exception to log, including its stack trace.
   */
  public void trace(final Object message, final Throwable t);

  /**
   * Logs a message object with the DEBUG level.
   *
   * @param message - the message object to log.
   */
  public void debug(final Object message);

  /**
   * Logs a message object with the DEBUG level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void debug(final Object message, final Throwable t);

  /**
   * Logs a message object with the ERROR level.
   *
   * @param message - the message object to log.
   */
  @Override
  public void error(final Object message);

  /**
   * Logs a message object with the ERROR level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void error(final Object message, final Throwable t);

  /**
   * Logs a message object with the FATAL level.
   *
   * @param message - the message object to log.
   */
  public void fatal(final Object message);

  /**
   * Logs a message object with the FATAL level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void fatal(final Object message, final Throwable t);

  /**
   * Returns the additivity flag for this Category instance.
   *
   * @return the additivity flag
   */
  public boolean getAdditivity();

  /**
   * Starting from this category, search the category hierarchy for a non-null level and return it.
   * Otherwise, the level of the root of the hierarchy is returned.
   *
   * @return the effective level
   */
  public Level getEffectiveLevel();

  /**
   * Returns this Category's level. The level may be null.
   *
   * @return the level
   */
  public Level getLevel();

  /**
   * Returns the category name.
   *
   * @return the name of the category
   */
  public String getName();

  /**
   * Logs a message object with the INFO level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void info(final Object message, final Throwable t);

  /**
   * Check whether this category is enabled for the DEBUG
   * Level. See {@link #isEnabledFor} for more information.
   *
   * @return true if this category is enabled for level DEBUG, false otherwise.
   */
  public boolean isDebugEnabled();

  /**
   * Check whether this category is enabled for a given {@link Level} passed as parameter.
   *
   * @param level the level to check
   * @return true if this category is enabled for that Level, false otherwise.
   */
  public boolean isEnabledFor(final Priority level);

  /**
   * Check whether this category is enabled for the ERROR Level.
   * <p>
   * See {@link #isEnabledFor} for more information.
   *
   * @return true if this category is enabled for level ERROR, false otherwise.
   */
  public boolean isErrorEnabled();

  /**
   * Checks whether this category is enabled for the FATAL Level.
   * <p>
   * See {@link #isEnabledFor} for more information.
   *
   * @return - true if this category is enabled for level FATAL, false otherwise.
   */
  public boolean isFatalEnabled();

  /**
   * Checks whether this category is enabled for the INFO Level.
   * <p>
   * See {@link #isEnabledFor} for more information.
   *
   * @return - true if this category is enabled for level INFO, false otherwise.
   */
  public boolean isInfoEnabled();

  /**
   * Checks whether this category is enabled for the WARN Level.
   * <p>
   * See {@link #isEnabledFor} for more information.
   *
   * @return - true if this category is enabled for level WARN, false otherwise.
   */
  public boolean isWarnEnabled();

  /**
   * Logs a message object with the given level.
   *
   * @param level - the level of the message
   * @param message - the message object to log.
   */
  public void log(Priority level, Object message);

  /**
   * Logs a message object with the given level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param level - the level of the message
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void log(Priority level, Object message, Throwable t);

  /**
   * This generic form is intended to be used by wrappers.
   *
   * @param fqcn the fully qualified class name of the <b>wrapper</b> class hold by this logger
   *        instance.
   * @param level - the level of the message
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void log(String fqcn, Priority level, Object message, Throwable t);

  /**
   * Sets the additivity flag.
   *
   * @param additive the additivity flag
   */
  public void setAdditivity(boolean additive);

  /**
   * Sets the Category's level. The specified level must be one of the Levels listed in {@link Level}.
   *
   * @param level the level
   */
  public void setLevel(Level level);

  /**
   * Logs a message object with the WARN level including the stack trace of the
   * Throwable t passed as parameter.
   *
   * @param message - the message object to log.
   * @param t - the exception to log, including its stack trace.
   */
  public void warn(final Object message, final Throwable t);

  /**
   * Logs the stack of the calling thread with the DEBUG level.
   *
   * @param skip number of frames next to the caller to leave out (0: start with the caller)
   * @param depth number of frames to log at most
   */
  default void logCurrentExecutionStack(int skip, int depth)
  {
    if (!isDebugEnabled())
    {
      return;
    }
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    // frame 0 is getStackTrace, frame 1 this method
    int first = Math.min(stack.length, 2 + Math.max(0, skip));
    StringBuilder text = new StringBuilder("Execution stack:");
    for (int pos = first; pos < Math.min(stack.length, first + depth); pos++)
    {
      text.append(System.lineSeparator()).append("\tat ").append(stack[pos]);
    }
    debug(text.toString());
  }
}
