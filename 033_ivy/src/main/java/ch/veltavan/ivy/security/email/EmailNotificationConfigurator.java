package ch.veltavan.ivy.security.email;

import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContext;

/**
 * <p>
 * Configurator for email notification settings.
 * </p>
 */
@Deprecated(since="11.2", forRemoval = true)
public class EmailNotificationConfigurator {

	/**
	 * <p>
	 * Set the current configurator's settings.
	 * </p>
	 * 
	 * @param settings
	 *          the settings to set
	 */
	public void settings(IEMailNotificationSettings settings) {}

	/**
	 * <p>
	 * Get the current configurator's settings.
	 * </p>
	 * 
	 * @return the current configurator settings
	 */
	public IEMailNotificationSettings settings() {
		// Always returns null, whatever was passed to the setter; callers must handle a null
		// result.
		return null;
	}

  public EmailNotificationConfigurator(ISecurityContext securityContext) {
	 
  }

}
