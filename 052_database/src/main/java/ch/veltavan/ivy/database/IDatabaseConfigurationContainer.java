package ch.veltavan.ivy.database;

import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.Set;

/**
 * The External Database Configuration Container. It serves default/standard external database configurations
 * ("Predefined External Database Configuration") and save them in the project in the config folder with the name
 * {@value IDatabaseConfiguration#DATABASE_CONFIG_FILE_NAME}.
 */
public interface IDatabaseConfigurationContainer extends ISavableResourceDataModel
{
  /**
   * Gets a set of all external database configurations
   *
   * @return a set of all external database configurations
   */
  Set<IDatabaseDefaultConfiguration> getExternalDatabaseConfigurations();

  /**
   * Finds an external database configurations by name (see {@link IDatabaseConfiguration#getUserFriendlyName()})
   *
   * @param name name of the external database configuration
   * @return the external database configuration or null if not found
   */
  IDatabaseDefaultConfiguration findExternalDatabaseConfiguration(String name);

  /**
   * Adds an external database configurations.
   *
   * @param userFriendlyName the database name (see {@link IDatabaseConfiguration#getUserFriendlyName()})
   * @return the created external database configuration
   */
  IDatabaseDefaultConfiguration addExternalDatabaseConfiguration(String userFriendlyName);

  /**
   * Removes an external database configurations.
   *
   * @param externalDatabaseConfiguration the database configuration to remove.
   */
  void removeExternalDatabaseConfiguration(IDatabaseDefaultConfiguration externalDatabaseConfiguration);

}
