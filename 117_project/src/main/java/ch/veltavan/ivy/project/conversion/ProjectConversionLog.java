package ch.veltavan.ivy.project.conversion;

/**
 * Receives the messages conversions report; only error carries a throwable.
 */
public interface ProjectConversionLog
{
  void info(String log);
  void warn(String log);

  /**
   * A warning with its cause; by default the cause is appended to the message.
   */
  default void warn(String log, Throwable cause)
  {
    warn(log + ": " + cause);
  }

  void error(String log, Throwable error);
}
