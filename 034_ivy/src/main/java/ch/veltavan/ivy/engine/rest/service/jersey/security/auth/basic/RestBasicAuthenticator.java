/*
 * Authenticates a REST request with HTTP Basic credentials by logging the parsed header's user
 * into a session.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security.auth.basic;

import ch.veltavan.ivy.engine.rest.service.jersey.security.auth.RestAuthenticator;
import ch.veltavan.ivy.request.restricted.basic.BasicAuthHeader;
import ch.veltavan.ivy.request.restricted.basic.BasicAuthProvider;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.util.Optional;

public class RestBasicAuthenticator implements RestAuthenticator
{
  private final BasicAuthHeader basic;

  public RestBasicAuthenticator(BasicAuthHeader basic)
  {
    this.basic = basic;
  }

  @Override
  public Optional<ISession> authenticateOn(ISecurityContext securityContext)
  {
    // The shared auth helper creates a temporary session with this reason, runs the login on it,
    // and destroys the session unless a user got logged in.
    return auth(securityContext, this::authenticateSession, "REST-BASICAUTH");
  }

  @Override
  public boolean authenticateSession(ISession session)
  {
    // Each call builds a new BasicAuthProvider from the same stored header.
    return new BasicAuthProvider(basic).loginHttpBasicUser(session);
  }
}
