/*
 * Unchecked exception carrying only a message, for a violated model constraint.
 */
package ch.veltavan.ivy.components.exception;

public class ConstraintException extends SpecsRuntimeException
{
  private static final long serialVersionUID = 482424922645793381L;

  public ConstraintException(String msg)
  {
    super(msg);
  }
}
