/*
 * Redirects requests on the registered system and index paths to the engine cockpit info page
 * under the system security context path.
 */
package ch.veltavan.ivy.webserver.internal.system;

import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

public class RedirectToEngineInfoPage extends AbstractServlet
{
  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    // The base comes from the system security context, not from the request, so the target is the
    // same on whatever context the request arrived.
    final String location = SecurityContextUrlPath.toPath("system");
    requestContext.response().sendRedirect(location + "/engine-cockpit/faces/info.xhtml");
  }
  
  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServlet(RedirectToEngineInfoPage.class, "", 
            "/system", "/info/", "/info/index.jsp", "/index.jsp", "/sys/info.xhtml");
  }
  
}
