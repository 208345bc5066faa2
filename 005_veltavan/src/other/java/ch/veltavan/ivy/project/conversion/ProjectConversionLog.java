/*
 * Receives conversion progress at info, warning and error level, optionally with a cause.
 */
package ch.veltavan.ivy.project.conversion;

public interface ProjectConversionLog {

  void info(String msg);

  void warn(String msg);

  void warn(String msg, Throwable cause);

  void error(String msg, Throwable cause);

}
