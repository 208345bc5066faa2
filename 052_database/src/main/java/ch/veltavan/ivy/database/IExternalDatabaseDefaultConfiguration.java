package ch.veltavan.ivy.database;

import java.util.Map;

/**
 * Extends an {@link IExternalDatabaseConfiguration} with the possibility to define
 * environment dependent configurations that can be used for instance on different stages
 * of a project (e.g. Dev, Live,...) 
 */
public interface IExternalDatabaseDefaultConfiguration extends IExternalDatabaseConfiguration
{

  /**
   * Create a new environment specific configuration that is based 
   * on this default configuration
   * @param environment
   * @return a new configuration
   */
  IExternalDatabaseConfiguration createEnvironmentConfiguration(String environment);

  
  /**
   * Find environment specific configuration 
   * @param environment the environment that describes the configuration.
   * <code>null</code> to find the "default" (= live) configuration
   * @return the environment specific configuration or <code>null</code> if none has been found 
   */
  IExternalDatabaseConfiguration findEnvironmentConfiguration(String environment);

  /**
   * set / update an environemnt specific configuration for this default configuration
   * @param environment
   * @param conf
   */
  void setEnvironmentConfiguration(String environment, IExternalDatabaseConfiguration conf);

  /**
   * remove the environment configuration from the default configuration
   * @param conf
   */
  void removeEnvironmentConfiguration(IExternalDatabaseConfiguration conf);

  /**
   * Gets the environment configurations defined for this default configuration. Changes made to this map 
   * are not saved automatically, but you must call {@link IExternalDatabaseConfigurationContainer#setChanged(Object)}
   * after changing it and before saving the container
   * @return a map that contains the environment names (key) and the environment based
   * database configurations (value) 
   */
  Map<String, IExternalDatabaseConfiguration> getEnvironmentConfigurations();
  
}
