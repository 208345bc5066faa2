package ch.veltavan.ivy.designer.project.restricted.convert;

import java.text.MessageFormat;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Sink for conversion progress. task starts a new section, while the other methods add single
 * entries.
 */
public interface IIvyProjectConverterLog
{

  void message(String message);

  void warn(String warning);

  void error(String error);

  void error(String error, Throwable th);

  void task(String taskDescription);

  /**
   * @param message a MessageFormat pattern
   * @param arguments its arguments
   */
  default void message(String message, Object... arguments)
  {
    message(MessageFormat.format(message, arguments));
  }

  default void warn(String warning, Throwable th)
  {
    warn(warning);
    if (th != null)
    {
      warn(ExceptionUtils.getStackTrace(th));
    }
  }

  /**
   * @param error a MessageFormat pattern
   * @param th the cause
   * @param arguments the pattern's arguments
   */
  default void error(String error, Throwable th, Object... arguments)
  {
    error(MessageFormat.format(error, arguments), th);
  }
}
