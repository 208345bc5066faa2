package ch.veltavan.util;

/**
 * An object could not be created, e.g. from its encoded form.
 */
public class ObjectCreationFailedException extends IvyException
{
  private static final long serialVersionUID = 1L;

  public ObjectCreationFailedException(String message)
  {
    super(message);
  }

  public ObjectCreationFailedException(Throwable cause)
  {
    super(cause);
  }
}
