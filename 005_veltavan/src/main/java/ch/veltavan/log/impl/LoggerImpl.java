/*
 * Extends the log4j 1 Logger with MessageFormat-style overloads. getLogger asks log4j with a
 * shared factory so that new names are created as this class. Each formatted level method
 * delegates to one of the two log overloads, which test isEnabledFor before expanding the pattern
 * through AdvancedMessage.format, so disabled levels skip formatting. The Object forms of error,
 * warn and info log a Throwable as the joined messages of its cause chain plus its stack trace.
 */
package ch.veltavan.log.impl;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Log4j logger that additionally implements the {@link ch.veltavan.log.Logger} API.
 */
public class LoggerImpl extends org.apache.log4j.Logger implements ch.veltavan.log.Logger
{
  /**
   * Shared by every lookup; log4j calls it only for names not yet in its repository.
   */
  private static final LoggerFactory ivyLoggerFactory = new LoggerFactory();

  public LoggerImpl(String name)
  {
    super(name);
  }

  /**
   * Returns the Ivy logger.
   * Throws a RuntimeException if log4j does not return a {@link LoggerImpl} instance.
   * @param category the name of the logger
   * @return an ivy logger for the given category
   */
  public static LoggerImpl getLogger(String category)
  {
    org.apache.log4j.Logger rawLogger = org.apache.log4j.Logger.getLogger(category, ivyLoggerFactory);
    // A logger already registered under this name is returned as is, so one created earlier as a
    // plain log4j Logger fails this check and leads to the exception.
    if(rawLogger instanceof LoggerImpl ivyLogger)
    {
      return ivyLogger;
    }
    throw new RuntimeException("Ivy Logger could not be created for category: "+category);
  }
  
  @Override
  public void log(Priority _level, String formatedMessage, Object... args)
  {
    if (isEnabledFor(_level))
    {
      // Without arguments the pattern is logged verbatim; with arguments, e.g. "Loaded {0} items"
      // and 3, the result is "Loaded 3 items".
      String msg = AdvancedMessage.format(formatedMessage, args);
      super.log(_level, msg);
    }
  }
  
  @Override
  public void log(Priority _level, String formatedMessage, Throwable throwable, Object... args)
  {
    if (isEnabledFor(_level))
    {
      String msg = AdvancedMessage.format(formatedMessage, args);
      super.log(_level, msg, throwable);
    }
  }

  @Override
  public void info(String formatedMessage, Object... args)
  {
    log(Level.INFO, formatedMessage, args);
  }

  @Override
  public void info(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.INFO, formatedMessage, throwable, args);
  }

  @Override
  public void warn(String formatedMessage, Object... args)
  {
    log(Level.WARN, formatedMessage, args);
  }

  @Override
  public void warn(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.WARN, formatedMessage, throwable, args);
  }

  @Override
  public void error(String formatedMessage, Object... args)
  {
    log(Level.ERROR, formatedMessage, args);
  }

  @Override
  public void error(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.ERROR, formatedMessage, throwable, args);
  }

  @Override
  public void fatal(String formatedMessage, Object... args)
  {
    log(Level.FATAL, formatedMessage, args);
  }

  @Override
  public void fatal(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.FATAL, formatedMessage, throwable, args);
  }

  @Override
  public void debug(String formatedMessage, Object... args)
  {
    log(Level.DEBUG, formatedMessage, args);
  }

  @Override
  public void debug(String formatedMessage, Throwable throwable, Object... args)
  {
    log(Level.DEBUG, formatedMessage, throwable, args);
  }

  @Override
  public void debug(Supplier<String> messageSupplier)
  {
    if (isDebugEnabled())
    {
      // This String argument selects the debug(Object) overload, not the varargs pattern form, so
      // braces in the supplied text are not expanded.
      debug(messageSupplier.get());
    }
  }

  @Override
  public String toString()
  {
    // The logger name, e.g. "ch.veltavan.log.impl.LoggerImpl".
    return getName();
  }

  @Override
  public void error(Object message)
  {
    if (message instanceof Throwable throwable)
    {
      // The joined messages become the log text and the throwable is passed for its stack trace;
      // e.g. a RuntimeException "load failed" caused by an IOException without message gives "load
      // failed:\njava.io.IOException".
      super.error(getAllMessages(throwable), throwable);
    }
    else
    {
      super.error(message);
    }
  }

  @Override
  public void warn(Object message)
  {
    if (message instanceof Throwable throwable)
    {
      super.warn(getAllMessages(throwable), throwable);
    }
    else
    {
      super.warn(message);
    }
  }

  @Override
  public void info(Object message)
  {
    if (message instanceof Throwable throwable)
    {
      super.info(getAllMessages(throwable), throwable);
    }
    else
    {
      super.info(message);
    }
  }

  @Override
  public boolean isWarnEnabled()
  {
    return isEnabledFor(Level.WARN);
  }

  @Override
  public boolean isErrorEnabled()
  {
    return isEnabledFor(Level.ERROR);
  }

  @Override
  public boolean isFatalEnabled()
  {
    return isEnabledFor(Level.FATAL);
  }

  private String getAllMessages(Throwable th)
  {
    // ExceptionUtils lists the throwable first, then its causes in order.
    return ExceptionUtils.getThrowableList(th).stream()
            .map(LoggerImpl::toMessage)
            .collect(Collectors.joining(":\n"));
  }

  private static String toMessage(Throwable th)
  {
    String message = th.getMessage();
    // Falls back to toString when the message is null, which shows at least the class name.
    return message != null ? message : th.toString();
  }

}
