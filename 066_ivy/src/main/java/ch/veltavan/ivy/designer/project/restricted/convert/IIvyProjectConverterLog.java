package ch.veltavan.ivy.designer.project.restricted.convert;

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
}
