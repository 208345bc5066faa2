package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;

/**
 * Controls the configuration of a specific application.<br>
 * 
 * The underlying configuration is built from project-, app- and default-configurations.
 * 
 */
public interface AppConfig {

  /**
   * Stops the configuration of the application.
   */
  void stop();

  /**
   * Reloads the configuration of the application from its config sources.
   * @see #set(String, String)
   * @see #remove(String)
   */
  void reload();

  /**
   * Sets the provided config key to the provided value.
   * @param key
   * @param value
   */
  void set(String key, String value);

  /**
   * Accesses the raw {@link IConfiguration} that is backing this interface.
   * @return low level IConfiguration interface
   */
  IConfiguration get();

  /**
   * Removes the provided config key.
   * @param key
   */
  void remove(String key);

  /**
   * Same as reload() but without notifying the cluster. AppConfigReloader uses it for reload
   * events that came from the cluster, so they are not sent to the cluster again.
   */
  void reloadDontNotifyCluster();

  /**
   * Reloads and starts the configuration.
   */
  void start();
}
