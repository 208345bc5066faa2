/*
 * Logs each service-factory event together with the elapsed time, but only while debug logging is
 * enabled. START_CREATE starts the stopwatch and PROXY_CREATED stops and resets it, so each
 * creation is timed from its own start. The synchronized start and stop ignore a second start and
 * a stop without a start.
 */
package ch.veltavan.ivy.webservice.exec.cxf.internal.client;

import ch.veltavan.log.Logger;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.cxf.service.factory.AbstractServiceFactoryBean;
import org.apache.cxf.service.factory.FactoryBeanListener;

/**
 * For performance debugging purpose only
 */
public class CxfCreateTracer implements FactoryBeanListener
{
  static final Logger LOGGER = Logger.getLogger(CxfCreateTracer.class);
  private final StopWatch watch = new StopWatch();

  @Override
  public void handleEvent(Event ev, AbstractServiceFactoryBean factory, Object... args)
  {
    if(!LOGGER.isDebugEnabled())
      return;

    if (Event.START_CREATE == ev)
      start();

    LOGGER.debug("CXF Client: event="+ev+ " /at="+watch+" ms");

    if (Event.PROXY_CREATED == ev)
      stop();
  }

  private synchronized void stop()
  {
    if (!watch.isStarted())
    {
      return;
    }
    watch.stop();
    watch.reset();
  }

  private synchronized void start()
  {
    if (watch.isStarted())
    {
      return;
    }
    watch.start();
  }
}
