package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.message.Message;

class RuntimeLogOutInterceptor extends LoggingOutInterceptor
{
  private final Logger logger;

  RuntimeLogOutInterceptor(Logger logger)
  {
    // The parent gets a writer over an in-memory buffer that nothing here ever reads.
    super(createDummyWriter());
    this.logger = logger;
  }

  private static PrintWriter createDummyWriter()
  {
    return new PrintWriter(new ByteArrayOutputStream());
  }

  @Override
  public void handleMessage(Message message) throws Fault
  {
    // With debug off, the parent is skipped entirely and nothing is logged.
    if (!logger.isDebugEnabled())
    {
      return;
    }
    super.handleMessage(message);
  }

  protected void log(String message)
  {
    logger.debug(message);
  }
}
