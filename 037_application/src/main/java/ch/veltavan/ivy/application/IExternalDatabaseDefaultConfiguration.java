package ch.veltavan.ivy.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.EnumSet;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Defines the external data source parameters to connect to a DBMS.
 */
@PublicAPI
public interface IExternalDatabaseDefaultConfiguration extends IExternalDatabaseConfiguration
{
  /**
   * Creates an environment specific configuration.
   * 
   * @param environment name of environment
   * @throws PersistencyException
   * @throws NoSuchElementException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  IExternalDatabaseConfiguration createEnvironmentConfiguration(String environment, DatabaseConnectionConfiguration dbConfig, EnumSet<ExternalDatabaseConfigurationAccessFlag> accessMask, int maxConnections)
  throws PersistencyException, NoSuchElementException;

  /**
   * Finds an environment specific configuration for the given environment name.
   * 
   * @param name
   * @return match configuration or <code>null</code> no match occurs
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  IExternalDatabaseConfiguration findEnvironmentConfiguration(String name)
  throws PersistencyException;

  /**
   * Deletes the given environment specific configuration
   * 
   * @param envDbConfig
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  void deleteEnvironmentConfiguration(IExternalDatabaseConfiguration envDbConfig)
  throws PersistencyException;

  /**
   * Gets all environment bound external database configurations
   *
   * @return Map of &lt;EnvironmentName to IExternalDatabase&gt;
   * @throws PersistencyException
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Map<String, IExternalDatabaseConfiguration> getEnvironmentConfigurations() throws PersistencyException;
}
