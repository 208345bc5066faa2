/*
 * Unchecked base for this package's exceptions, built from a message only.
 */
package ch.veltavan.ivy.components.exception;

import ch.veltavan.util.IvyRuntimeException;

/**
 * 
 * Specs runtime exception
 */
public class SpecsRuntimeException extends IvyRuntimeException
{
  private static final long serialVersionUID = -3048990392886900964L;

  public SpecsRuntimeException(String msg)
  {
    super(msg);
  }
}
