/*
 * Runs while maintenance mode is on. Only requests mapped to the RedirectToEngineInfoPage servlet
 * and Faces resource requests continue down the chain. Every other request gets 503, and the chain
 * stops there.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.JsfResourceRequest;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.system.RedirectToEngineInfoPage;

import javax.servlet.http.HttpServletRequest;

public class MaintenanceModeFilter extends AbstractFilter
{
  /**
   * Compared with the mapped servlet name, so that servlet must be registered under its fully
   * qualified class name.
   */
  private static final String REDIRECT_TO_SYSTEM_SERVLET = RedirectToEngineInfoPage.class.getName();

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    if (isRedirectToSystemServlet(requestContext.request()))
    { // accept Redirect to Status Servlet
      chain.next();
    }
    else if (JsfResourceRequest.isFacesResourceRequest(requestContext.request()))
    { // accept requests to Faces resources
      chain.next();
    }
    else
    { // respond 503 to all other requests
      requestContext.response().sendError(503, "Maintenance mode is active");
    }
  }

  private boolean isRedirectToSystemServlet(HttpServletRequest request)
  {
    return REDIRECT_TO_SYSTEM_SERVLET.equals(request.getHttpServletMapping().getServletName());
  }
}
