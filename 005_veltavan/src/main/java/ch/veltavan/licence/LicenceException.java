package ch.veltavan.licence;

import ch.veltavan.util.IvyException;

/**
 * Thrown if a licence can not be read or does not allow what is asked for.
 */
public class LicenceException extends IvyException
{
  private static final long serialVersionUID = 1L;

  public LicenceException(String message)
  {
    super(message);
  }

  public LicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
