package ch.veltavan.ivy.components.exception;

/**
 * Exception to be thrown if ZObject -> ZAccessObject mapping no longer viable
 * 
 */
public class ObjectLostException extends SpecsRuntimeException
{
  private static final long serialVersionUID = -2654750210543938546L;

  /**
   * Unchecked, like every subclass of SpecsRuntimeException; callers need not declare it.
   */
  public ObjectLostException(String msg)
  {
    super(msg);
  }
}
