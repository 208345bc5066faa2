package ch.veltavan.db.jdbc;

import ch.veltavan.db.jdbc.provider.JdbcDriverManager;
import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SqlQuoterFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Opens and initialises JDBC connections and works on whole databases.
 */
public final class DatabaseUtil {
  private DatabaseUtil() {
  }

  /**
   * Opens a connection with the driver providers. If none of them can open it, the driver class is
   * loaded and the connection opened through the {@link DriverManager}.
   */
  public static Connection openConnection(DatabaseConnectionConfiguration configuration) throws SQLException {
    try {
      return JdbcDriverManager.instance().open(configuration);
    }
    catch (SQLException | RuntimeException ex) {
      loadDriver(configuration);
      try {
        return DriverManager.getConnection(configuration.getConnectionUrl(), connectionProperties(configuration));
      }
      catch (SQLException driverManagerEx) {
        driverManagerEx.addSuppressed(ex);
        throw driverManagerEx;
      }
    }
  }

  /**
   * Opens a connection to the system database through the {@link DriverManager}. The system database supports only the
   * platform's drivers, which are loaded when its persistency service is created, so the driver providers are not
   * asked: the current project's provider reads the system database to find the required projects.
   */
  public static Connection openSystemDatabaseConnection(DatabaseConnectionConfiguration configuration) throws SQLException {
    return DriverManager.getConnection(configuration.getConnectionUrl(), connectionProperties(configuration));
  }

  /**
   * Opens a connection and initialises it like the connections of the system database.
   */
  public static Connection openConnectionAndInit(DatabaseConnectionConfiguration configuration) throws SQLException {
    Connection connection = openConnection(configuration);
    DatabaseProduct product = JdbcDriver.forConnectionConfiguration(configuration)
            .map(JdbcDriver::getDatabaseProduct)
            .orElse(null);
    try {
      initializeConnection(product, connection);
    }
    catch (RuntimeException ex) {
      closeQuietly(connection);
      throw ex;
    }
    return connection;
  }

  private static void loadDriver(DatabaseConnectionConfiguration configuration) throws SQLException {
    JdbcDriver driver = JdbcDriver.forConnectionConfiguration(configuration).orElse(null);
    try {
      if (driver != null) {
        driver.load();
      }
      else if (configuration.getDriverName() != null && !configuration.getDriverName().isBlank()) {
        Class.forName(configuration.getDriverName());
      }
    }
    catch (ClassNotFoundException ex) {
      throw new SQLException("Cannot load jdbc driver " + configuration.getDriverName(), ex);
    }
  }

  private static Properties connectionProperties(DatabaseConnectionConfiguration configuration) {
    Properties properties = (Properties) configuration.getProperties().clone();
    if (configuration.getUserName() != null && !configuration.getUserName().isEmpty()) {
      properties.setProperty("user", configuration.getUserName());
      properties.setProperty("password", configuration.getPassword() == null ? "" : configuration.getPassword());
    }
    return properties;
  }

  /**
   * Prepares a connection for the engine: transactions are committed explicitly and see only
   * committed data where the database supports it.
   */
  public static void initializeConnection(DatabaseProduct product, Connection connection) {
    try {
      connection.setAutoCommit(false);
      if (product != WellKnownDatabaseProduct.HSQLDB) {
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }
    }
    catch (SQLException ex) {
      throw new IllegalStateException("Could not initialize database connection", ex);
    }
  }

  /**
   * @return the name of the database the configuration connects to, or null
   */
  public static String getDatabaseName(DatabaseConnectionConfiguration configuration) {
    return new DatabaseConnectionConfigurationConverter(configuration).toDatabaseName();
  }

  public static boolean existsDatabase(DatabaseConnectionConfiguration configuration, String databaseName) throws SQLException {
    return DatabaseServer.createInstance(configuration).existsDatabase(databaseName);
  }

  public static void dropDatabase(String databaseName, DatabaseConnectionConfiguration configuration) throws SQLException {
    DatabaseServer.createInstance(configuration).dropDatabase(databaseName);
  }

  /**
   * Deletes the rows of the tables of the database in the given order.
   * @param sortedTables tables in the order to empty them, so that rows referring to others go
   *          first. If empty, all tables of the database are emptied in the order the database
   *          lists them.
   * @param deleteFilters conditions of rows to delete by table name. Tables without condition
   *          lose all rows.
   */
  public static void clearDatabaseContent(DatabaseConnectionConfiguration configuration, String databaseName,
          List<String> sortedTables, Map<String, String> deleteFilters) throws SQLException {
    DatabaseProduct product = JdbcDriver.forConnectionConfiguration(configuration)
            .map(JdbcDriver::getDatabaseProduct)
            .orElse(null);
    ISqlQuoter quoter = product == null ? SqlQuoterFactory.getStandardQuoter() : SqlQuoterFactory.getQuoter(product);
    try (Connection connection = openConnection(configuration)) {
      connection.setAutoCommit(false);
      List<String> tables = sortedTables.isEmpty() ? tables(connection, databaseName) : sortedTables;
      try (Statement stmt = connection.createStatement()) {
        for (String table : tables) {
          if (table.isEmpty()) {
            continue;
          }
          StringBuilder sql = new StringBuilder("DELETE FROM ");
          quoter.quoteIdentifier(table, sql);
          String filter = deleteFilters.get(table);
          if (filter != null) {
            sql.append(" WHERE ").append(filter);
          }
          stmt.executeUpdate(sql.toString());
        }
      }
      connection.commit();
    }
  }

  private static List<String> tables(Connection connection, String databaseName) throws SQLException {
    List<String> tables = new ArrayList<>();
    DatabaseMetaData metaData = connection.getMetaData();
    try (ResultSet result = metaData.getTables(databaseName, null, "%", new String[] {"TABLE"})) {
      while (result.next()) {
        tables.add(result.getString("TABLE_NAME"));
      }
    }
    return tables;
  }

  /**
   * @return true if the connection is still open and usable
   */
  public static boolean isValid(Connection connection) {
    try {
      return JdbcDriverManager.instance().isValid(connection);
    }
    catch (RuntimeException ex) {
      // no driver providers available, so only the driver itself is asked
      try {
        return connection.isValid(5);
      }
      catch (SQLException sqlEx) {
        return false;
      }
    }
  }

  public static void closeQuietly(AutoCloseable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    }
    catch (Exception ex) {
      // closing is best effort
    }
  }
}
