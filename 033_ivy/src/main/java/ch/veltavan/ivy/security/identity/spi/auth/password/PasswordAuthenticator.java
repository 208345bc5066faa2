package ch.veltavan.ivy.security.identity.spi.auth.password;

import ch.veltavan.ivy.security.identity.spi.auth.Authenticator;

/**
 * Provides customized login via Name Password Combination.
 */
public interface PasswordAuthenticator extends Authenticator {

  /**
   * Return Result.failed(reason) to reject; the reason becomes the login failure message.
   */
  Result authenticate(Context context);

}
