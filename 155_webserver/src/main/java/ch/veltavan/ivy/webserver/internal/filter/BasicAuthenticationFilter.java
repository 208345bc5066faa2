/*
 * Performs HTTP basic authentication on the request's session when the request carries basic
 * authorization, and lets requests without it pass through unchanged.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.restricted.BasicAuthProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class BasicAuthenticationFilter extends AbstractFilter
{

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    BasicAuthProvider basicAuthProvider = new BasicAuthProvider(requestContext.request());
    if (!basicAuthProvider.isAuthorizationSet())
    {
      chain.next();
      return;
    }
    
    // The session must already be in the request context, so whatever puts it there has to run
    // before this filter.
    ISession session = requestContext.getOrThrow(ISession.class);
    basicAuthProvider.doHttpBasicAuth(session);
    chain.next();
  }
}
