package ch.veltavan.ivy.components.exception;

/**
 * Attempt to perform an action with a object with a wrong class.
 * e. g. attempt to assign a value to a complex object.
 * Also thrown when cast to ZClass fails. 
 * 
 */
public class WrongClassException extends SpecsRuntimeException
{
  private static final long serialVersionUID = 6030451361404389308L;

  /**
   * Unchecked; also covers failed casts to ZClass, as the class comment says.
   */
  public WrongClassException(String msg)
  {
    super(msg);
  }
}
