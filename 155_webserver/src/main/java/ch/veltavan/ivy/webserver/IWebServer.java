/*
 * Extends the manager lifecycle with Tomcat context handling for applications and security
 * contexts, session id generation per security context path, and port lookup. It also offers
 * static helpers that read the names the engine stores as servlet context attributes.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.htmldialog.request.IServerPortResolver;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.webserver.internal.context.ContextRepository;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.SessionIdGenerator;

public interface IWebServer extends IManager
{
  public static final String IVY_JAR_PATH = "IVY_JAR_PATH";
  public static final String IVY_ERROR_PAGE = "IVY_ERROR_PAGE";

  Context getOrCreateAppContext(IApplication application);

  void setupSecurityContext(ISecurityContext securityContext);

  /**
   * Returns the application name stored on the servlet context, or null when that attribute is
   * absent; ServletContextLSPStartupHelper treats null as a context without an application.
   */
  static String getIvyAppName(ServletContext context)
  {
    return (String) context.getAttribute("ch.veltavan.ivy.application.IApplication.Name");
  }

  static String getIvySecurityContextName(ServletContext context)
  {
    return (String) context.getAttribute("ch.veltavan.ivy.security.ISecurityContext.Name");
  }

  SessionIdGenerator getSessionIdGenerator(String securityContextPath);

  public static IWebServer instance()
  {
    return DiCore.getGlobalInjector().getInstance(IWebServer.class);
  }

  /**
   * Repository of the tomcat contexts of the ivy applications and
   * security contexts of this ivy engine.
   */
  ContextRepository getContextRepository();

  IServerPortResolver getServerPortResolver();

  /**
   * The port that the HTTP connector listens on once the web server runs.
   */
  default int getHttpPort()
  {
    // Reads the port from the local engine URI rather than from a connector, so the value is only
    // as current as EngineUriResolver.
    return EngineUriResolver.instance().local().getPort();
  }
}
