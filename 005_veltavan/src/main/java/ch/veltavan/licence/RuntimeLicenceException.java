package ch.veltavan.licence;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Unchecked exception for licence violations, e.g. a server that is started without the licence it
 * needs, or a user that exceeds the licenced number of users.
 */
public class RuntimeLicenceException extends IvyRuntimeException
{
  private static final long serialVersionUID = 1L;

  public RuntimeLicenceException(String message)
  {
    super(message);
  }

  public RuntimeLicenceException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public RuntimeLicenceException(Throwable cause)
  {
    super(cause);
  }
}
