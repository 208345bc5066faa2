package ch.veltavan.ivy.project.conversion;

/**
 * Receives the messages conversions report; only error carries a throwable.
 */
public interface ProjectConversionLog
{
  void info(String log);
  void warn(String log);
  void error(String log, Throwable error);
}
