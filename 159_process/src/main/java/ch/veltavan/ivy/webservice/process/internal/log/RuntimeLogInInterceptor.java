/*
 * Logs incoming CXF messages at debug level to the runtime logger and does nothing when debug is
 * off. The parent formats the message, and its text is sent through log to the runtime logger
 * instead of java.util.logging.
 */
package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.message.Message;

class RuntimeLogInInterceptor extends LoggingInInterceptor
{
  private final Logger logger;

  RuntimeLogInInterceptor(Logger logger)
  {
    this.logger = logger;
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    if (!logger.isDebugEnabled())
    {
      return;
    }
    
    // The parent's java.util.logging logger is passed along, but the overridden log below ignores
    // it.
    logging(getLogger(), message);
  }

  @Override
  protected void log(java.util.logging.Logger julLogger, String message)
  {
    log(message);
  }

  protected void log(String message)
  {
    logger.debug(message);
  }
}
