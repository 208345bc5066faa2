package ch.veltavan.ivy.webservice.process.internal.log;

import ch.veltavan.log.Logger;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.ext.logging.LoggingInInterceptor;
import org.apache.cxf.ext.logging.LoggingOutInterceptor;

/**
 * This class intercepts any request to a webservice while debug logging is
 * enabled. Messages are written to the given runtime logger.
 */
public class RuntimeLogInterceptors
{

  private final LoggingInInterceptor logInInterceptor;
  private final Logger logger;
  private final LoggingOutInterceptor logOutInterceptor;

  /**
   * One in and one out interceptor are shared by all endpoints this instance is installed on.
   */
  public RuntimeLogInterceptors(Logger runtimeLogger)
  {
    this.logger = runtimeLogger;
    this.logInInterceptor = new LoggingInInterceptor(new RuntimeLogEventSender(runtimeLogger));
    this.logOutInterceptor = new LoggingOutInterceptor(new RuntimeLogEventSender(runtimeLogger));
  }

  /**
   * @param point point to log
   */
  public void install(Endpoint point)
  {
    // Checked at install time; an endpoint installed while debug is off is not logged, even if
    // debug is enabled later.
    if (!logger.isDebugEnabled())
    {
      return;
    }
    point.getInInterceptors().add(logInInterceptor);
    point.getOutInterceptors().add(logOutInterceptor);
    // The out interceptor also logs fault responses.
    point.getOutFaultInterceptors().add(logOutInterceptor);
  }

  public void uninstall(Endpoint point)
  {
    // Removes the same instances that install added; removing one that is not in a list does nothing.
    point.getInInterceptors().remove(logInInterceptor);
    point.getOutInterceptors().remove(logOutInterceptor);
    point.getOutFaultInterceptors().remove(logOutInterceptor);
  }
  
}
