package ch.veltavan.ivy.database;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Set;

/**
 * Handles {@link IExternalDatabaseConfiguration external database configuration}s
 */
public interface IExternalDatabaseConfigurationContainer extends ISavableResourceDataModel
{
  /**
   * Gets all defined external DB configurations, BUT does not load them.
   * 
   * @return all defined external DB configurations
   */
  Set<IExternalDatabaseDefaultConfiguration> getExternalDatabaseConfigurations();
  
  /**
   * finds a database configuration with a particular user friendly name
   * @param userFriendlyName the user friendly name to search
   * 
   * @return the found configuration or <code>null</code> if none has been found
   */
  IExternalDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String userFriendlyName);
  
  /**
   * Creates an external database configuration.
   * @param userFriendlyName the name of the configuration to create
   * @return the new external database configuration
   */
  IExternalDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String userFriendlyName);

  /**
   * Removes an external database configuration. The configuration must be obtained from this container.
   * The configuration is only removed after persisting the container.
   * @param configuration the configuration to remove
   */
  void removeExternalDatabaseConfiguration(IExternalDatabaseDefaultConfiguration configuration);
}
