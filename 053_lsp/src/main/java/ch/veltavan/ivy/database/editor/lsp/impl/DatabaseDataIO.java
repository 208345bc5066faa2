/*
 * Reads database information for the editor through the JDBC layer. Each public entry point first
 * checks that the selection resolved to a project, then either lists configuration names per
 * project, lists the tables of one database, or describes chosen tables column by column. The name
 * IvySystemDatabase is routed to the system persistency service's own connection; any other name
 * is looked up among the external configurations of all containers. Connections are closed by
 * try-with-resources, and SQLExceptions become an UNDEFINED result.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.provider.JdbcDriverManager;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.editor.lsp.DatabaseColumn;
import ch.veltavan.ivy.database.editor.lsp.DatabaseData;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTable;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableData;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableInfoData;
import ch.veltavan.ivy.db.adapter.DatabaseAdapterFactory;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseDataIO {

  private static final Logger LOGGER = Logger.getPackageLogger(DatabaseDataIO.class);

  /**
   * Builds the name map over all containers of the selection, keyed by project name; returns
   * UNDEFINED when the selection has no project.
   */
  public static DatabaseData supplyData(DatabaseSelection selection) {
    var databaseContainer = selection.rdm();
    if (databaseContainer.isEmpty()) {
      return DatabaseData.UNDEFINED;
    }

    HashMap<String, List<String>> databaseNames = new HashMap<>();
    // Map.put means a later container whose project has the same name replaces the earlier entry.
    selection.getAllContainers().stream().forEach(c -> databaseNames.put(c.project().name(), extractDbNames(c)));
    return new DatabaseData(selection.context(), databaseNames);
  }

  private static List<String> extractDbNames(IDatabaseConfigurationContainer container) {
    // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
    return container.getExternalDatabaseConfigurations().stream().map(IDatabaseConfiguration::getUserFriendlyName).sorted(String::compareTo).toList();
  }

  /**
   * Lists the table names of one database; unlike supplyData it returns null, not UNDEFINED, when
   * the selection has no project.
   */
  public static DatabaseTableData supplyDatabaseTableData(String databaseName, DatabaseSelection selection) {
    var databaseContainer = selection.rdm();
    if (databaseContainer.isEmpty()) {
      return null;
    }

    // Checked before the configuration lookup, so an external configuration with this name is
    // never used here.
    if ("IvySystemDatabase".equals(databaseName)) {
      return getSystemDatabaseTables();
    }

    // Takes the first configuration whose user-friendly name matches across all containers; if
    // none matches, get() throws NoSuchElementException to the caller.
    var dbConfiguration =
        getAllConfigurations(selection).stream()
            .filter(c -> c.getUserFriendlyName().equals(databaseName))
            .findFirst()
            .get();
    return getDatabaseTables(databaseName, dbConfiguration);
  }

  /**
   * Opens a fresh connection from the configuration, asks the adapter for table names and closes
   * the connection on exit; failures are logged and yield UNDEFINED.
   */
  private static DatabaseTableData getDatabaseTables(String databaseName, IDatabaseDefaultConfiguration dbConfiguration) {
    var connectionConfiguration = dbConfiguration.getDatabaseConnectionConfiguration();
    JdbcDriverManager jdbcDriverManger = JdbcDriverManager.instance();

    try (Connection connection = jdbcDriverManger.open(connectionConfiguration)) {
      return new DatabaseTableData(databaseName, fetchTableNames(connectionConfiguration, connection));
    } catch (SQLException ex) {
      LOGGER.error("Cannot read database info for database " + databaseName, ex);
      return DatabaseTableData.UNDEFINED;
    }
  }

  /**
   * Same as getDatabaseTables but on the system persistency service's connection; the cast needs
   * the service instance to be a DatabasePersistencyService, or it throws ClassCastException.
   */
  private static DatabaseTableData getSystemDatabaseTables() {
    var persistencyService =
        (DatabasePersistencyService) ISystemDatabasePersistencyService.instance();
    var connectionConfig = persistencyService.getDatabaseConnectionConfiguration();
    try (Connection systemdbConnection = persistencyService.getDatabaseConnection().getConnection()) {
      return new DatabaseTableData("IvySystemDatabase", fetchTableNames(connectionConfig, systemdbConnection));
    } catch (SQLException ex) {
      return DatabaseTableData.UNDEFINED;
    }
  }

  /**
   * The adapter picked for this configuration does the table listing, so the connection must stay
   * open until tables() returns.
   */
  private static List<String> fetchTableNames(DatabaseConnectionConfiguration configuration,
          Connection connection) throws SQLException {

    var adapter = DatabaseAdapterFactory.getDatabaseAdapter(configuration, connection);
    return adapter.tables();
  }

  /**
   * Describes the given tables of one database, with the same routing and null or UNDEFINED
   * results as supplyDatabaseTableData.
   */
  public static DatabaseTableInfoData supplyDatabaseData(String databaseName, DatabaseSelection selection, java.util.List<String> tableNames) {
    var databaseContainer = selection.rdm();
    if (databaseContainer.isEmpty()) {
      return null;
    }

    if ("IvySystemDatabase".equals(databaseName)) {
      return getSystemDatabaseInfo(tableNames);
    }

    var dbConfiguration =
        getAllConfigurations(selection).stream()
            .filter(c -> c.getUserFriendlyName().equals(databaseName))
            .findFirst()
            .get();
    return getDatabaseInfo(databaseName, dbConfiguration, tableNames);
  }

  private static DatabaseTableInfoData getSystemDatabaseInfo(java.util.List<String> tableNames) {
    var persistencyService =
        (DatabasePersistencyService) ISystemDatabasePersistencyService.instance();
    var connectionConfig = persistencyService.getDatabaseConnectionConfiguration();
    try (Connection systemdbConnection = persistencyService.getDatabaseConnection().getConnection()) {
      return new DatabaseTableInfoData("IvySystemDatabase", fetchInfo(connectionConfig, systemdbConnection, tableNames));
    } catch (SQLException ex) {
      return DatabaseTableInfoData.UNDEFINED;
    }
  }

  private static DatabaseTableInfoData getDatabaseInfo(String databaseName, IDatabaseDefaultConfiguration dbConfiguration, java.util.List<String> tableNames) {
    var connectionConfiguration = dbConfiguration.getDatabaseConnectionConfiguration();
    JdbcDriverManager jdbcDriverManger = JdbcDriverManager.instance();

    try (Connection connection = jdbcDriverManger.open(connectionConfiguration)) {
      return new DatabaseTableInfoData(databaseName, fetchInfo(connectionConfiguration, connection, tableNames));
    } catch (SQLException ex) {
      LOGGER.error("Cannot read database info for database " + databaseName, ex);
      return DatabaseTableInfoData.UNDEFINED;
    }

  }

  /**
   * Builds one DatabaseTable per requested name, in request order; an SQLException from building
   * the adapter reaches the caller, while a failure on one table only drops that table.
   */
  private static List<DatabaseTable> fetchInfo(DatabaseConnectionConfiguration configuration, Connection connection, List<String> tableNames) throws SQLException {
    List<DatabaseTable> tables = new ArrayList<>();
    var adapter = DatabaseAdapterFactory.getDatabaseAdapter(configuration, connection);
    // The try sits inside the lambda because forEach cannot pass checked exceptions through.
    tableNames.forEach(tableName -> {
      try {
        var table = adapter.table(tableName);
        // Each column keeps its SQL name and type name and gets a derived attribute name and Java
        // type; the last flag, generate, is always true here.
        var columns = table.columns().stream()
            .map(c -> new DatabaseColumn(
                c.name(),
                c.type().name(),
                SqlToEntityNameConverter.toEntityAttributeName(c.name()),
                SqlToJavaTypeConverter.toJavaType(c.type()), c.primaryKey(), c.autoIncrement(), true
            ))
            .toList();

        tables.add(new DatabaseTable(tableName, SqlToEntityNameConverter.toEntityClassName(tableName), columns));
      } catch (SQLException ex) {
        // Logged at debug level only; the result just lacks this table, so requesting [a, b] where
        // b fails returns only [a].
        LOGGER.debug("Cannot read columns of table " + tableName, ex);
      }
    });
    return tables;
  }

  /**
   * Flattens the external configurations of every container in container order, which decides
   * which one the findFirst lookups pick when names clash.
   */
  private static List<IDatabaseDefaultConfiguration> getAllConfigurations(DatabaseSelection selection) {
    return selection.getAllContainers().stream()
        .flatMap(c -> c.getExternalDatabaseConfigurations().stream())
        .toList();
  }
}
