package ch.veltavan.ivy.process.engine;

/**
 * Holds some public constant definitions used for process requests and responses.
 */
public final class ProcessConstants
{
  /**
   * Keys are compared as exact strings, so changing a value breaks any code still using the old
   * one.
   */
  public static final String REQUEST_PARAMETER_SUBPROCESS_SUSPENSIONMARK = "ch.veltavan.ivy.process.suspension.NOT_SUSPENDED";
  public static final String REQUEST_PARAMETER_CALLSTACK = "ch.veltavan.ivy.process.callExtSub.callStack";
  public static final String RESPONSE_PARAMETER_WS_EXCEPTION = "wsException";
  public static final String RESPONSE_PARAMETER_WS_RESPONSE = "wsResponse";
}
