/*
 * Runs the CXF servlet without Spring and, on init, hands its bus to the server's web service
 * process bean engine manager. The server is read from the servlet context attribute ivyServer
 * after the CXF initialisation, so the bus exists when it is passed on.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;
import ch.veltavan.log.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

public class IvyWebServiceServlet extends CXFNonSpringServlet
{

  private static final Logger LOGGER = Logger.getLogger(IvyWebServiceServlet.class);
  private IServerLimited fServer;

  @Override
  public void init(ServletConfig servletConfig) throws ServletException
  {
    super.init(servletConfig);
    // Only the first server found is kept. If the attribute is absent, nothing is wired and
    // nothing is logged, whereas a server without the manager logs a warning.
    if (fServer == null)
    {
      fServer = (IServerLimited) getServletContext().getAttribute("ivyServer");
      if (fServer != null)
      {
        IWebServiceProcessBeanEngineManager processStartWSBeanEngineManager = fServer.getProcessStartWSBeanEngineManager();
        if (processStartWSBeanEngineManager != null)
        {
          processStartWSBeanEngineManager.setBus(super.getBus());
        }
        else
          LOGGER.warn("Webservice Process Bean Engine Manager not set on server");
      }
    }
  }
}
