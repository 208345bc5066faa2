/*
 * Gathers the steps for setting up the system database. The static methods read the active or the
 * stored configuration, save it, and list supported products and installed drivers. An instance
 * works on its own copy of one connection configuration. A caller first asks it for creation
 * parameters with proposed values, may edit them, and then passes them to createCreator.
 * createConverter uses the same copied configuration.
 */
package ch.veltavan.ivy.server.configuration.system.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseCreationParameter;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressWarnings("restriction")
public class SystemDatabaseSetup
{
  private final DatabaseConnectionConfiguration dbConnectionConfig;

  public SystemDatabaseSetup(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    // Copied so that later changes by the caller to its own object don't reach the creator or
    // converter made here.
    this.dbConnectionConfig = dbConnectionConfig.clone();
  }

  public static SystemDatabaseConfig getActiveSystemDatabaseConfig()
  {
    return SystemDatabaseConfigPersistence.instance();
  }

  public static SystemDatabaseConfig getConfiguredSystemDatabaseConfig()
  {
    return SystemDatabaseConfigPersistence.load();
  }

  public static void saveSystemDatabaseConfig(SystemDatabaseConfig systemDatabaseConfig)
  {
    SystemDatabaseConfigPersistence.save(systemDatabaseConfig);
  }

  public static Set<DatabaseProduct> getSupportedDatabases()
  {
    return DatabasePersistencyServiceFactory.getSupportedDatabases();
  }

  /**
   * Keeps only drivers that are installed and belong to the given product, so the list is empty
   * when none match.
   */
  public static List<JdbcDriver> getSupportedDrivers(DatabaseProduct product)
  {
    return DatabasePersistencyServiceFactory.getSupportedJdbcDrivers().stream()
            .filter(JdbcDriver::isInstalled)
            .filter(driver -> driver.getDatabaseProduct() == product)
            .collect(Collectors.toList());
  }

  /**
   * For each parameter, a value configured under CREATION_KEY plus the parameter's config key wins
   * over the proposal from the connection. For example, with a proposal of X and a configured Y,
   * the result is Y. Without a configured value it stays X. Parameters without a config key always
   * keep the proposal.
   */
  public Map<DatabaseCreationParameter, String> getDatabaseCreationParameters()
  {
    List<DatabaseCreationParameter> params = DatabasePersistencyServiceFactory
            .createDatabaseCreator(dbConnectionConfig).getDatabaseCreationParameters();
    // Being an EnumMap, it iterates in the enum's declaration order, not in the creator's list
    // order.
    EnumMap<DatabaseCreationParameter, String> paramsWithProposedValues =
            new EnumMap<>(DatabaseCreationParameter.class);

    for (DatabaseCreationParameter param : params)
    {
      String proposedValue = param.proposeValue(dbConnectionConfig);
      if (param.getConfigKey() != null)
      {
        proposedValue = IConfiguration.instance()
                .get(DatabasePersistencyService.CREATION_KEY.append(param.getConfigKey()))
                .orElse(proposedValue);
      }
      paramsWithProposedValues.put(param, proposedValue);
    }
    return paramsWithProposedValues;
  }

  public SystemDatabaseCreator createCreator(Map<DatabaseCreationParameter, String> dbCreationParams)
  {
    // The map is passed on as given, so edits the caller makes afterwards still reach the creator.
    return new SystemDatabaseCreator(dbConnectionConfig, dbCreationParams);
  }

  public SystemDatabaseConverter createConverter()
  {
    return new SystemDatabaseConverter(dbConnectionConfig);
  }
}
