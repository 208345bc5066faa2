package ch.veltavan.ivy.components.exception;

/**
 * Attempt to call a method that modifies a read only object.
 * 
 */
public class ReadOnlyException extends SpecsRuntimeException
{
  private static final long serialVersionUID = -1091652431775416936L;

  /**
   * Unchecked, so callers that modify objects need not declare it.
   */
  public ReadOnlyException(String msg)
  {
    super(msg);
  }
}
