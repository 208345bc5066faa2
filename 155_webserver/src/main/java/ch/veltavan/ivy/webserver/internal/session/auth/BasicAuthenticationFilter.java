/*
 * Performs HTTP basic login on the request's session when the request carries basic credentials,
 * and otherwise passes the request on untouched; in both cases the chain continues unless
 * authentication throws.
 */
package ch.veltavan.ivy.webserver.internal.session.auth;

import ch.veltavan.ivy.request.restricted.basic.BasicAuthProvider;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * Checks if the basic authentication was triggered with username and password.
 */
public class BasicAuthenticationFilter extends AbstractFilter
{

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    var provider = new BasicAuthProvider(requestContext.request());
    // Without credentials no session is needed, so getOrThrow is never reached for such requests.
    if (!provider.isAuthorizationSet())
    {
      chain.next();
      return;
    }

    ISession session = requestContext.getOrThrow(ISession.class);
    provider.doHttpBasicAuth(session);

    chain.next();
  }
}
