package ch.veltavan.ivy.security.session;

import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.IUser;

/**
 * Will be returned when a user attempts to login on a authentication provider.
 * The result carries either the {@link AuthenticationResult#user()}  (successful login)
 * or the {@link AuthenticationResult#exception()} (failed login).
 */
public final class AuthenticationResult {

  /**
   * At most one of these two fields is set. The constructors are private, so the static factories
   * are the only way to build a result.
   */
  private final AuthenticationException exception;
  private final IUser user;

  /**
   * Result for a successful authentication
   *
   * @param user the authenticated user from the provider
   *
   * @return the result that contains a user
   */
  public static AuthenticationResult success(IUser user) {
    return new AuthenticationResult(user);
  }

  /**
   * Result for a failed authentication
   *
   * @param message the cause of the error
   *
   * @return the result that contains an exception
   */
  public static AuthenticationResult failed(String message) {
    // Both failed variants wrap their input in an AuthenticationException, so exception() always
    // has that type.
    return new AuthenticationResult(new AuthenticationException(message));
  }

  /**
   * Result for a failed authentication
   *
   * @param throwable the cause of the error
   *
   * @return the result that contains an exception
   */
  public static AuthenticationResult failed(Throwable throwable) {
    return new AuthenticationResult(new AuthenticationException(throwable));
  }

  private AuthenticationResult(AuthenticationException exception) {
    this(null, exception);
  }

  private AuthenticationResult(IUser user) {
    this(user, null);
  }

  private AuthenticationResult(IUser user, AuthenticationException exception) {
    this.user = user;
    this.exception = exception;
  }

  /**
   * The user representing the authenticated session as provided by the
   * identity provider
   *
   * @return always null, if the login was not successful
   */
  public IUser user() {
    return user;
  }

  /**
   * The authentication was successful and a user exist that represents
   * the authenticated session
   *
   * @return for a successful login it will return true, if the result has an exception it will return false
   */
  public boolean success() {
    // Only the exception decides the outcome, so success(null) still reports a success, with
    // user() returning null.
    if (exception == null) {
      return true;
    }
    return false;
  }

  /**
   * The authentication failed. An exception exist
   * that represents the failed authentication.
   *
   * @return true if the authentication failed
   */
  public boolean failed() {
    // This is always the negation of success(), so the two are never both true.
    return !success();
  }

  /**
   * The cause of the failed authentication.
   * E.g. the credentials are incorrect or the user is deactivated
   * or the provider requires additional steps to complete
   * the authentication.
   *
   * @return the cause for a failed login, it will return null for a successful login
   */
  public AuthenticationException exception() {
    return exception;
  }
}
