package ch.veltavan.ivy.security.identity.spi.auth.jwt;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.identity.core.auth.oauth2.VerifiedUserAuth;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

/**
 * Context of a {@link JwtAuthenticator#authenticate(TokenContext) token authentication}.
 *
 * @param session the session to authenticate
 * @param jwToken the JSON web token sent by the client
 */
public record TokenContext(ISession session, String jwToken) {

  /**
   * Logs the user in to the session, without any further credential check.
   * @param userName the name of the user that the verified token names
   */
  public void authenticate(String userName) {
    var securityContext = session.getSecurityContext();
    var provider = ((ISecurityContextInternal) securityContext).identityProvider().id();
    VerifiedUserAuth.authenticate(new VerifiedUserAuth.AuthContext(userName, session, securityContext, provider));
  }
}
