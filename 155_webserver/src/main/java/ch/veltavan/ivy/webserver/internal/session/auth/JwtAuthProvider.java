/*
 * Authenticates a session from a bearer token: the token is first parsed, then handed to the
 * security context's token authenticator, and a session that still has no known user afterwards is
 * destroyed and rejected as unauthorized.
 */
package ch.veltavan.ivy.webserver.internal.session.auth;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.JwtAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.TokenContext;
import ch.veltavan.log.Logger;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;

public class JwtAuthProvider
{
  private static final Logger LOGGER = Logger.getLogger(BearerAuthenticationFilter.class);
  private static final String LOGIN_NOT_SUCCESSFUL = "LOGIN-NOT-SUCCESSFUL";

  public static void doAuth(ISession session, String bearer) throws RequestException
  {
    validate(bearer);
    var jwtAuth = JwtAuthenticator.of(session.getSecurityContext());
    // With no authenticator for this security context the token is ignored: no error is raised and
    // the session user stays unknown.
    if (jwtAuth.isEmpty())
    {
      return;
    }
    jwtAuth.get().authenticate(new TokenContext(session, bearer));
    if (session.isSessionUserUnknown()) //not logged in?
    {
      session.getSecurityContext().sessions().destroy(session.getIdentifier(), LOGIN_NOT_SUCCESSFUL);
      throw RequestExceptionBuilder.unauthorized().build();
    }
  }

  private static void validate(String bearer) throws RequestException
  {
    try
    {
      // decode only parses the token structure; it does not check the signature, which is left to
      // the authenticator.
      JWT.decode(bearer);
    }
    catch (JWTDecodeException ex)
    {
      LOGGER.error("Failed to authenticate as the received token is invalid", ex);
      throw RequestExceptionBuilder.unauthorized().build();
    }
  }

}
