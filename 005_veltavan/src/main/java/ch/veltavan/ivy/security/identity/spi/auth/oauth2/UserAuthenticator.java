package ch.veltavan.ivy.security.identity.spi.auth.oauth2;

/**
 * Logs a user in whose identity the identity provider has verified.
 */
public interface UserAuthenticator {

  /**
   * @param userName the name of the verified user
   */
  void authenticate(String userName);
}
