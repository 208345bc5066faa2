package ch.veltavan.ivy.persistence;

import ch.veltavan.api.PublicAPI;

/**
 * Thrown when persistent data cannot be read or written, or when a transaction cannot go on.
 */
@PublicAPI
public class PersistencyException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  @PublicAPI
  public PersistencyException(String message)
  {
    super(message);
  }

  @PublicAPI
  public PersistencyException(Throwable cause)
  {
    super(cause);
  }

  @PublicAPI
  public PersistencyException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
