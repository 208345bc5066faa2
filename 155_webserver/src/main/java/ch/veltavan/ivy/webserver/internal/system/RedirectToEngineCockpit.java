/*
 * Redirects to the dashboard page under the request's own context path; for context path /app the
 * location becomes /app/faces/dashboard.xhtml.
 */
package ch.veltavan.ivy.webserver.internal.system;

import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

public class RedirectToEngineCockpit extends AbstractServlet
{
  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    // Prefixing the context path keeps the redirect inside the web application that received the
    // request.
    String location = requestContext.request().getContextPath() + "/faces/dashboard.xhtml";
    requestContext.response().sendRedirect(location);
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addServlet(RedirectToEngineCockpit.class, "");
  }
}
