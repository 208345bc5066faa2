/*
 * Redirects every request it receives to system/ under the base context path, and configure maps
 * it to the root and to several info page paths.
 */
package ch.veltavan.ivy.webserver.internal.system;

import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

public class RedirectToSystemServlet extends AbstractServlet
{
  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    // The target is built from baseContextPath, so it follows whatever base context the engine
    // runs under.
    var location = ApplicationConstants.baseContextPath("system/");
    requestContext.response().sendRedirect(location);
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServlet(RedirectToSystemServlet.class,
      "", "/info/", "/info/index.jsp", "/index.jsp", "/sys/info.xhtml");
  }

}
