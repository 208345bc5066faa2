package ch.veltavan.ivy.scripting.internal.function;

/**
 * The implementation of the special rpg internal method which throws the specific exception
 */
public class ThrowExceptionHandlerNotAvailableExceptionFunction
{

  /** The lib function which could be called directly from a script */
  public static String __throwExceptionHandlerNotAvailableException(Object arg) throws Exception
  {
    // This always throws. The String return type only gives the function a declared result type,
    // and a null arg appears as "null" in the message.
    throw new Exception("No exception handler which handles: " + arg);
  }

}
