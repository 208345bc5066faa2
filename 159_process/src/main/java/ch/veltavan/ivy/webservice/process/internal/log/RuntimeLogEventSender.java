package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import org.apache.cxf.ext.logging.event.LogEvent;
import org.apache.cxf.ext.logging.event.LogEventSender;
import org.apache.cxf.ext.logging.event.LogMessageFormatter;
import org.apache.log4j.Level;

/**
 * Redirects the log events of the logging interceptors into the given logger.
 */
class RuntimeLogEventSender implements LogEventSender
{

  private final Logger logger;

  RuntimeLogEventSender(Logger logger)
  {
    this.logger = logger;
  }

  @Override
  public void send(LogEvent event)
  {
    // Every event is written at DEBUG level; when debug is disabled at send time, the event is
    // dropped before formatting.
    if (!this.logger.isDebugEnabled())
    {
      // no costly formatting of the log event needed
      // if the logger is not enabled
      return;
    }
    logger.log(Level.DEBUG, LogMessageFormatter.format(event));
  }

}
