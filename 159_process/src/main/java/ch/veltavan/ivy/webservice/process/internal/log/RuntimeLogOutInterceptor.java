/*
 * Logs outgoing CXF messages and faults at debug level to the runtime logger and skips all work
 * when debug is off. The parent still does the formatting, and its text reaches the runtime logger
 * through log.
 */
package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.message.Message;

class RuntimeLogOutInterceptor extends LoggingOutInterceptor
{
  private final Logger logger;

  RuntimeLogOutInterceptor(Logger logger)
  {
    // The parent gets a writer that discards everything; messages reach the logger through log.
    super(new PrintWriter(Writer.nullWriter()));
    this.logger = logger;
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    if (!logger.isDebugEnabled())
    {
      return;
    }
    // The parent only gets to capture and format the outgoing message when debug is on.
    super.handleMessage(message);
  }

  @Override
  protected void log(java.util.logging.Logger cxfLogger, String message)
  {
    // The CXF logger argument is ignored, so nothing goes to java.util.logging.
    log(message);
  }

  protected void log(String message)
  {
    logger.debug(message);
  }
}
