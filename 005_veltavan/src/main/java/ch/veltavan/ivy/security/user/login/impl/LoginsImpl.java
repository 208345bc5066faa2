package ch.veltavan.ivy.security.user.login.impl;

import ch.veltavan.ivy.security.user.login.Login;
import ch.veltavan.ivy.security.user.login.Logins;

import java.time.Instant;

/**
 * The logins of a user, of which the time of the last one is stored.
 */
public class LoginsImpl implements Logins {

  private final Login last;

  /**
   * @param lastLogin the time of the last login, or null if the user never logged in
   */
  public LoginsImpl(Instant lastLogin) {
    this.last = lastLogin == null ? null : new Login(lastLogin);
  }

  @Override
  public Login last() {
    return last;
  }
}
