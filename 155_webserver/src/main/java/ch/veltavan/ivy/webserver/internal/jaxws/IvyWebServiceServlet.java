/*
 * Hosts the CXF web-service endpoints of one application under the "ws" path and registers this
 * servlet's CXF bus with the global web-service process bean manager, keyed by the application's
 * name. The bus is added in init and removed in destroy, so the manager holds it only while the
 * servlet is alive.
 */
package ch.veltavan.ivy.webserver.internal.jaxws;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.filter.ProcessModelVersionFilter;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

public class IvyWebServiceServlet extends CXFNonSpringServlet
{
  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // The parent init must run first because it creates the bus that getBus() returns below.
    super.init(servletConfig);
    String appName = IWebServer.getIvyAppName(servletConfig.getServletContext());
    getWsBeanManager().addBus(appName, getBus());
  }

  @Override
  public void destroy() {
    String appName = IWebServer.getIvyAppName(getServletContext());
    // The bus is removed from the manager before the parent destroy shuts it down, so the manager
    // never hands out a bus that is being torn down.
    getWsBeanManager().removeBus(appName);
    super.destroy();
  }

  private IWebServiceProcessBeanEngineManager getWsBeanManager()
  {
    return DiCore.getGlobalInjector().getInstance(IWebServiceProcessBeanEngineManager.class);
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    // Load priority 1 makes the container initialise the servlet at startup, so the bus is
    // registered before the first request arrives.
    var configurator = cfg.addServletWithPath(IvyWebServiceServlet.class, "ws")
    .withLoadPriorityOnStartup(1);

    // The two filters only run when the engine is embedded in the Designer; they resolve the
    // process model version and then start its bean engine.
    if (EngineMode.isEmbeddedInDesigner())
    {
      // for Designer start
      configurator
      .withFilter(ProcessModelVersionFilter.class)
      .withFilter(IvyWsBeanStarterFilter.class);
    }
  }
}
