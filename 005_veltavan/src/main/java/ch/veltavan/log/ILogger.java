package ch.veltavan.log;

import ch.veltavan.api.PublicAPI;

import org.apache.log4j.Priority;

/**
 * Enhanced APIs for a logger.
 *
 */
@PublicAPI
public interface ILogger
{

  /**
   * Logs a fancy debug message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void debug(String formatedMessage, Object... args);

  /**
   * Logs a fancy debug message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void debug(String formatedMessage, Throwable t, Object... args);

  /**
   * Logs an info message.
   *
   * @param message the message to log. If objects is a throwable, a stacktrace will be printed!
   */
  @PublicAPI
  public void info(Object message);

  /**
   * Logs a fancy info message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void info(String formatedMessage, Object... args);

  /**
   * Logs a fancy info message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void info(String formatedMessage, Throwable t, Object... args);

  /**
   * Logs a warn message.
   *
   * @param message the message to log. If objects is a throwable, a stacktrace will be printed!
   */
  @PublicAPI
  public void warn(Object message);

  /**
   * Logs a fancy warn message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void warn(String formatedMessage, Object... args);

  /**
   * Logs a fancy warn message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void warn(String formatedMessage, Throwable t, Object... args);

  /**
   * Logs an error message.
   *
   * @param message the message to log. If objects is a throwable, a stacktrace will be printed!
   */
  @PublicAPI
  public void error(Object message);

  /**
   * Logs a fancy error message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void error(String formatedMessage, Object... args);

  /**
   * Logs a fancy error message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void error(String formatedMessage, Throwable t, Object... args);

  /**
   * Logs a fancy fatal message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void fatal(String formatedMessage, Object... args);

  /**
   * Logs a fancy fatal message with different message formats.
   *
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void fatal(String formatedMessage, Throwable t, Object... args);

  /**
   * Logs an message with a fancy format string and arguments for that message.
   *
   * @param level the level to use
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void log(Priority level, String formatedMessage, Object... args);

  /**
   * Logs an message with a fancy format string and arguments for that message.
   *
   * @param level the level to use
   * @param formatedMessage the message to log in {@link java.text.MessageFormat} format
   * @param t the exeption to log the details of
   * @param args the arguments to place into the message
   */
  @PublicAPI
  public void log(Priority level, String formatedMessage, Throwable t, Object... args);

}
