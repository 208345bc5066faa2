package ch.veltavan.ivy.scripting.function.impl;

public class ThrowExceptionHandlerNotAvailableExceptionFunction
{
  /**
   * Throws an exception because no exception handler was found.
   * 
   * @param arg Object Value of the expression that resulted in the exception. 
   */
  public static String __throwExceptionHandlerNotAvailableException(Object arg) throws Exception
  {
    // Always throws, so the declared String return is never produced.
    throw new Exception("No exception handler which handles: " + arg);
  }
}
