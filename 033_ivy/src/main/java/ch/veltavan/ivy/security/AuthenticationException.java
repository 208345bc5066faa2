package ch.veltavan.ivy.security;

/**
 * Thrown if a user cannot be authenticated, e.g. because the user is unknown or disabled or the
 * password is wrong. It is unchecked, so it passes through the transaction lambdas that
 * authentication runs in.
 */
public class AuthenticationException extends IvySecurityException
{
  private static final long serialVersionUID = 1L;

  public AuthenticationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public AuthenticationException(String message)
  {
    super(message);
  }

  public AuthenticationException(Throwable cause)
  {
    super(cause);
  }
}
