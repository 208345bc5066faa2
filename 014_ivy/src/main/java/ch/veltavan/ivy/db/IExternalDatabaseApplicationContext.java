package ch.veltavan.ivy.db;

import ch.veltavan.ivy.application.IApplication;

/**
 * This is the manager which manages all external databases for a specific
 * application.
 */
public interface IExternalDatabaseApplicationContext
{
  /**
   * Get an external database instance for a specific external database 
   * configuration.
   * 
   * @param externalDatabaseConfigurationName name of the external database
   */
  IExternalDatabase getExternalDatabase(String externalDatabaseConfigurationName);

  /**
   * Gets the application of this external database manager
   * @return application
   */
  IApplication getApplication();
}
