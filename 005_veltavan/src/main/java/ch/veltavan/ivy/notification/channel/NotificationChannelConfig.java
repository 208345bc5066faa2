/*
 * Reads and writes a channel's own settings as strings under the given key prefix extended by a
 * "Config" segment, storing them in the process-wide configuration instance.
 */
package ch.veltavan.ivy.notification.channel;

import ch.veltavan.ivy.configuration.configurator.Config;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

/**
 * Allows to read/write properties of the notification channel SPI.
 *
 */
public class NotificationChannelConfig implements Config {

  private final IConfiguration config;
  private final ConfigKey prefix;

  public NotificationChannelConfig(ConfigKey prefix) {
    this.config = IConfiguration.instance();
    // Because of this extra segment, setProperty and getProperty both address keys below "Config"
    // and never touch siblings of the prefix.
    this.prefix = prefix.append("Config");
  }

  @Override
  public void setProperty(ConfigKey subKey, String value) {
    config.set(prefix.append(subKey), value);
  }

  @Override
  public String getProperty(String name) {
    return getProperty(prefix.append(name));
  }

  private String getProperty(ConfigKey key) {
    return config.getOrDefault(key);
  }

}
