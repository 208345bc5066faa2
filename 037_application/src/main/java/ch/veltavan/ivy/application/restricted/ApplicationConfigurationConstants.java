package ch.veltavan.ivy.application.restricted;

/**
 * Keys for the application configuration.
 * 
 * <br>
 * General notes:<br>
 * Application specific keys are prefixed with the application name.
 * Doing this we ensure that it for sure exits no key twice. 
 */
public final class ApplicationConfigurationConstants
{
  /**
   * Directory name prefixes for file areas: one for application-wide areas and one for session
   * areas.
   */
  public final static String APPLICATION_FILE_AREA_DIRECTORY_PREFIX = "application";
  public final static String SESSION_FILE_AREA_DIRECTORY_PREIFX = "session";

  /**
   * Special token for application configuration events.
   * Application configuration events with this token have 
   * internal system character (editor primary action) and
   * must not be evaluated. 
   */
  public final static Object INTERNAL_SYSTEM_EVENT_TOKEN= new Object();
  
}
