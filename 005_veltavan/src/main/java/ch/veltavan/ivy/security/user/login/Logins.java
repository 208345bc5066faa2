package ch.veltavan.ivy.security.user.login;

/**
 * The stored logins of a user.
 */
public interface Logins {

  /**
   * @return the last login of the user, or null if the user never logged in
   */
  Login last();
}
