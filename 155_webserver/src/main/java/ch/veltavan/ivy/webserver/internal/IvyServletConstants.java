package ch.veltavan.ivy.webserver.internal;

public class IvyServletConstants
{
  
  /**
   * The key to access a thrown exception
   */
  public static final String ERROR_EXCEPTION = "ch.veltavan.ivy.webserver.ErrorException"; //$NON-NLS-1$

  /**
   * Key for the engine state, in the same namespace as ERROR_EXCEPTION.
   */
  public static final String ENGINE_STATE = "ch.veltavan.ivy.webserver.EngineState";  
}
