/*
 * Read-only snapshot of the logging setup: config file, load and modification times, loggers,
 * appenders and status messages.
 */
package ch.veltavan.ivy.log.management;

import java.time.Instant;
import java.util.List;

public interface LogConfiguration
{
  String configurationFile();

  Instant lastLoadedAt();

  Instant configurationLastModified();

  List<LogLogger> loggers();

  List<LogAppender> appenders();
  
  List<String> statusMessages();
}
