package ch.veltavan.ivy.security.email;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.security.IEMailNotificationSettings;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.EMailNotificationSettingsFactory;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

/**
 * <p>
 * Configurator for email notification settings.
 * </p>
 */
@Deprecated(since="11.2", forRemoval = true)
public class EmailNotificationConfigurator {

  private final ConfigKey prefix;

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
		// SecuritySystems.<name>.EMailNotification: OnNewTasks (default true) and DailySummaryOn
		// (weekdays, "always" or "never"; default none).
		var config = IConfiguration.instance();
		return EMailNotificationSettingsFactory.createApplicationSettingsFromConfig(
		        config.get(prefix.append("OnNewTasks")).map(Boolean::parseBoolean).orElse(true),
		        config.get(prefix.append("DailySummaryOn")).orElse(""));
	}

  public EmailNotificationConfigurator(ISecurityContext securityContext) {
    this.prefix = ISecurityContextInternal.class.cast(securityContext).configPrefix().append("EMailNotification");
  }

}
