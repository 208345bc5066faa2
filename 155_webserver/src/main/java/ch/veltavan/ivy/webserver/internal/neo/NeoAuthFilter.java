/*
 * Redirects requests from sessions without a known user to the login page of the session's
 * security context and passes all other requests on.
 */
package ch.veltavan.ivy.webserver.internal.neo;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class NeoAuthFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var session = requestContext.getOrThrow(ISession.class);
    if (session.isSessionUserUnknown())
    {
      var contextPath = session.getSecurityContext().contextPath();
      // For context path "/x" and request URI "/neo/editor", the redirect goes to "/x" plus the
      // login page URI, followed by "?originalUrl=/neo/editor".
      var uri = contextPath + DefaultPageConstants.AppPage.LOGIN.uri
              + "?originalUrl=" + requestContext.request().getRequestURI();
      requestContext.response().sendRedirect(uri);
      // Returning without calling chain.next() stops the request here.
      return;
    }
    chain.next();
  }
}
