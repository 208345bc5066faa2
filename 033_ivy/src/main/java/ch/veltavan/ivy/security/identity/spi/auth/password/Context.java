/*
 * Carries the security system configuration, the user being logged in and the supplied password to
 * a PasswordAuthenticator. All three values are set once in the constructor and are only read
 * afterwards.
 */
package ch.veltavan.ivy.security.identity.spi.auth.password;

import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.external.SecuritySystemConfig;
import ch.veltavan.security.Password;

public class Context {

  private final SecuritySystemConfig config;
  private final IUser user;
  private final Password password;

  public Context(SecuritySystemConfig config, IUser user, Password password) {
    this.config = config;
    this.user = user;
    this.password = password;
  }

  public SecuritySystemConfig config() {
    return config;
  }

  public IUser user() {
    return user;
  }

  public Password password() {
    return password;
  }
}
