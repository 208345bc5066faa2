package ch.veltavan.ivy.security.identity.spi.auth.jwt;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import java.util.Optional;

/**
 * Authenticates users by a JSON web token (bearer token) that the identity provider issued.
 */
public interface JwtAuthenticator extends Authenticator {

  /**
   * Verifies the token of the context and authenticates the user it names.
   * @param context the session and the token
   */
  void authenticate(TokenContext context);

  /**
   * @param securityContext a security context
   * @return the authenticator of the security context's identity provider, if it accepts tokens
   */
  static Optional<JwtAuthenticator> of(ISecurityContext securityContext) {
    var provider = ((ISecurityContextInternal) securityContext).identityProvider();
    if (provider != null && provider.authenticator() instanceof JwtAuthenticator authenticator) {
      return Optional.of(authenticator);
    }
    return Optional.empty();
  }
}
