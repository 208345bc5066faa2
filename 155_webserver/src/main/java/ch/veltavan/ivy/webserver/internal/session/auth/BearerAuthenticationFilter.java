/*
 * Logs a session in from a bearer token in the Authorization header, but only when no container
 * principal exists, the header parses to a token and the session user is still unknown; each
 * failed check just continues the chain.
 */
package ch.veltavan.ivy.webserver.internal.session.auth;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.bearer.JwtTokenHeader;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

public class BearerAuthenticationFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    HttpServletRequest request = requestContext.request();
    if (request.getUserPrincipal() != null)
    {
      chain.next();
      return;
    }

    String authorization = request.getHeader("Authorization");
    Optional<String> bearerToken = JwtTokenHeader.parse(authorization);
    if (bearerToken.isEmpty())
    {
      chain.next();
      return;
    }

    ISession session = requestContext.getOrThrow(ISession.class);
    // An already known session user is kept and not replaced by the token's identity.
    if (!session.isSessionUserUnknown())
    {
      chain.next();
      return;
    }

    // doAuth can throw unauthorized, which skips chain.next.
    JwtAuthProvider.doAuth(session, bearerToken.get());
    chain.next();
  }

}
