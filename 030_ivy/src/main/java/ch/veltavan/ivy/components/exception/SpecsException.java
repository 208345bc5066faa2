/*
 * Checked exception base for this package, with constructors for no detail, a message, or a
 * message plus cause.
 */
package ch.veltavan.ivy.components.exception;

import ch.veltavan.util.IvyException;

public class SpecsException extends IvyException
{
  private static final long serialVersionUID = -6723690572046478665L;

  public SpecsException()
  {
    super();
  }

  public SpecsException(String message)
  {
    super(message);
  }

  public SpecsException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
