/*
 * Authenticates a REST request that carries a bearer JWT. The raw token must first decode; it is
 * then passed, together with a session, to the JwtAuthenticator that the security context
 * provides.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security.auth.jwt;

import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.RestAuthenticator;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.JwtAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.jwt.TokenContext;
import ch.veltavan.log.Logger;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;

import java.util.Optional;

public class RestJwtAuthenticator implements RestAuthenticator
{
  private final String jwToken;
  private static final Logger LOGGER = Logger.getLogger(RestJwtAuthenticator.class);

  public RestJwtAuthenticator(String jwToken)
  {
    this.jwToken = jwToken;
  }

  @Override
  public Optional<ISession> authenticateOn(ISecurityContext context)
  {
    try
    {
      // A token that fails to decode is logged and rejected before any session is created.
      JWT.decode(this.jwToken); // validate that the JWT can be parsed
    }
    catch (JWTDecodeException ex)
    {
      LOGGER.error("Failed to authenticate on context " + context + " as the received token is invalid", ex);
      return Optional.empty();
    }

    // If the context has no JwtAuthenticator, the result is empty and no temporary session is
    // made.
    var authenticator = JwtAuthenticator.of(context);
    if (authenticator.isPresent())
    {
      return auth(context, session -> authenticator.get().authenticate(new TokenContext(session, this.jwToken)),
              "REST-BEARERAUTH");
    }
    return Optional.empty();
  }

  @Override
  public boolean authenticateSession(ISession session)
  {
    // Without a JwtAuthenticator nothing happens to the session, so the result only shows whether
    // it already had a known user.
    var authenticator = JwtAuthenticator.of(session.getSecurityContext());
    authenticator.ifPresent(auth -> auth.authenticate(new TokenContext(session, this.jwToken)));
    return !session.isSessionUserUnknown();
  }
}
