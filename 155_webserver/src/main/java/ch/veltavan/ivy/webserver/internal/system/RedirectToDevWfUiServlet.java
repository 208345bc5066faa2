/*
 * Sends a redirect to the home path computed for the security context that is current on this
 * thread; configure registers the servlet for the empty path and the listed info and index paths.
 */
package ch.veltavan.ivy.webserver.internal.system;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.context.DevWfUiUrlPath;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

/**
 * Redirects to the DevWFUI home path of the current security context.
 */
public class RedirectToDevWfUiServlet extends AbstractServlet
{

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception
  {
    String location = DevWfUiUrlPath.toHomePath(ISecurityContext.current());
    requestContext.response().sendRedirect(location);
  }
  
  public static void configure(WebApplicationConfigurator cfg)
  {
    // All listed paths lead to the same redirect, since doService ignores the request path.
    cfg.addServlet(RedirectToDevWfUiServlet.class, "", "/info/", "/info/index.jsp",
            "/index.jsp");
  }
}
