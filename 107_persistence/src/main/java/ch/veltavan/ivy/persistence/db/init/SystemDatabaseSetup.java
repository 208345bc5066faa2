/*
 * Entry point for choosing, saving and creating the system database. Static methods expose the
 * active and stored configuration, and the databases and installed drivers the factory supports.
 * An instance bound to one connection configuration gives its creation parameters, builds a
 * creator for them, or runs the whole creation through the initializer.
 */
package ch.veltavan.ivy.persistence.db.init;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SystemDatabaseSetup
{

  private final DatabaseConnectionConfiguration dbConnectionConfig;

  public SystemDatabaseSetup(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    // Every creator and initializer built here gets this clone, not the caller's object.
    this.dbConnectionConfig = dbConnectionConfig.clone();
  }

  public static SystemDatabaseConfig getActiveSystemDatabaseConfig()
  {
    // Cached value, read at class load or at the last saveAndActivate;
    // getConfiguredSystemDatabaseConfig reads the stored value anew instead.
    return SystemDatabaseConfigPersistence.instance();
  }

  public static SystemDatabaseConfig getConfiguredSystemDatabaseConfig()
  {
    return SystemDatabaseConfigPersistence.load();
  }

  public static void saveSystemDatabaseConfig(SystemDatabaseConfig systemDatabaseConfig)
  {
    // Writes only; the active configuration stays as it was.
    SystemDatabaseConfigPersistence.save(systemDatabaseConfig);
  }

  public static Set<DatabaseProduct> getSupportedDatabases()
  {
    return DatabasePersistencyServiceFactory.getSupportedDatabases();
  }

  public static List<JdbcDriver> getSupportedDrivers(DatabaseProduct product)
  {
    return DatabasePersistencyServiceFactory
            .getSupportedJdbcDrivers()
            .stream()
            .filter(JdbcDriver::isInstalled)
            .filter(driver -> driver.getDatabaseProduct() == product)
            .collect(Collectors.toList());
  }

  public Map<DatabaseCreationParameter, String> getDatabaseCreationParameters()
  {
    // Builds a new creator on each call; the returned map can be passed to createCreator or
    // createSystemDb.
    return DatabasePersistencyServiceFactory
            .createDatabaseCreator(dbConnectionConfig)
            .getDbCreationParamsAndValues();
  }

  public SystemDatabaseCreator createCreator(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    return new SystemDatabaseCreator(dbConnectionConfig, dbCreationParams);
  }

  public void createSystemDb(Map<DatabaseCreationParameter, String> creationParams) throws Exception
  {
    new SystemDatabaseInitalizer(this, dbConnectionConfig).createSystemDb(creationParams);
  }
}
