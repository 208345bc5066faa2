package ch.veltavan.ivy.webservice.config;

/**
 * Constants for session handling
 *
 */
public class SessionHandlingConstants
{
  /**
   * no session handling will be used
   */
  public static final int NO_SESSION_HANDLING = 0;

  /**
   * the session handling-setting of the WSElement will be used
   */
  public static final int USE_SESSION_HANDLING_WSELEMENT = 1;
  
  /**
   * the session handling-setting of the Application will be used
   */
  public static final int USE_SESSION_HANDLING_APPLICATION = 2;
}
