package ch.veltavan.ivy.security;

import ch.veltavan.util.IvyException;

/**
 * Thrown if a user cannot be authenticated, e.g. because the user is unknown or disabled or the
 * password is wrong.
 */
public class AuthenticationException extends IvyException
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
