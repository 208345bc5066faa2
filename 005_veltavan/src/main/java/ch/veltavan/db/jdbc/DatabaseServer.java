package ch.veltavan.db.jdbc;

import ch.veltavan.db.sql.ISqlQuoter;
import ch.veltavan.db.sql.SqlQuoterFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * The server of a database: checks whether a database exists on it, creates and drops databases.
 * Database names are written as quoted identifiers; values are passed as parameters.
 */
public class DatabaseServer {
  private final DatabaseConnectionConfiguration configuration;
  private final DatabaseProduct product;

  private DatabaseServer(DatabaseConnectionConfiguration configuration, DatabaseProduct product) {
    this.configuration = configuration;
    this.product = product;
  }

  /**
   * @param configuration configuration of a database on the server or of the server itself
   */
  public static DatabaseServer createInstance(DatabaseConnectionConfiguration configuration) {
    DatabaseProduct product = JdbcDriver.forConnectionConfiguration(configuration)
            .map(JdbcDriver::getDatabaseProduct)
            .orElse(null);
    return new DatabaseServer(configuration, product);
  }

  /**
   * @return true if the database exists on the server. An HSQLDB database exists as soon as it is
   *         connected to.
   */
  public boolean existsDatabase(String databaseName) throws SQLException {
    String sql;
    if (product == WellKnownDatabaseProduct.HSQLDB) {
      return true;
    }
    else if (product == WellKnownDatabaseProduct.MYSQL || product == WellKnownDatabaseProduct.MARIADB) {
      sql = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?";
    }
    else if (product == WellKnownDatabaseProduct.POSTGRE_SQL) {
      sql = "SELECT datname FROM pg_database WHERE datname = ?";
    }
    else if (product == WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER) {
      sql = "SELECT name FROM sys.databases WHERE name = ?";
    }
    else if (product == WellKnownDatabaseProduct.ORACLE) {
      sql = "SELECT USERNAME FROM ALL_USERS WHERE USERNAME = ?";
    }
    else {
      return existsCatalog(databaseName);
    }
    try (Connection connection = openServerConnection();
            PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, product == WellKnownDatabaseProduct.ORACLE ? databaseName.toUpperCase() : databaseName);
      try (ResultSet result = stmt.executeQuery()) {
        return result.next();
      }
    }
  }

  private boolean existsCatalog(String databaseName) throws SQLException {
    try (Connection connection = openServerConnection();
            ResultSet catalogs = connection.getMetaData().getCatalogs()) {
      while (catalogs.next()) {
        if (databaseName.equalsIgnoreCase(catalogs.getString(1))) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * @return the configuration of the database the parameters describe, to test whether it can be
   *         connected to
   */
  public DatabaseConnectionConfiguration getTestConnectionConfigurationFor(Map<DatabaseCreationParameter, String> parameters) {
    String databaseName = parameters.get(DatabaseCreationParameter.DATABASE_NAME);
    if (databaseName == null || databaseName.isBlank()) {
      return configuration.copy();
    }
    return new DatabaseConnectionConfigurationConverter(configuration).toDatabase(databaseName);
  }

  /**
   * Creates the database the parameters describe.
   * @return the configuration of the created database
   */
  public DatabaseConnectionConfiguration createDatabase(Map<DatabaseCreationParameter, String> parameters) throws SQLException {
    DatabaseConnectionConfiguration databaseConfiguration = getTestConnectionConfigurationFor(parameters);
    if (product == WellKnownDatabaseProduct.HSQLDB) {
      // HSQLDB creates the database on the first connection.
      return databaseConfiguration;
    }
    if (product == WellKnownDatabaseProduct.ORACLE) {
      throw new SQLException("An Oracle system database cannot be created automatically. "
              + "Create its user with the tablespace " + parameters.get(DatabaseCreationParameter.ORACLE_TABLESPACE)
              + " first.");
    }
    String databaseName = new DatabaseConnectionConfigurationConverter(databaseConfiguration).toDatabaseName();
    if (databaseName == null || databaseName.isBlank()) {
      throw new SQLException("The connection URL " + configuration.getConnectionUrl() + " names no database");
    }
    DatabaseConnectionConfiguration serverConfiguration = new DatabaseConnectionConfigurationConverter(configuration).toServer();
    String adminUser = parameters.get(DatabaseCreationParameter.ADMIN_USER);
    if (adminUser != null && !adminUser.isBlank()) {
      serverConfiguration.setUserName(adminUser);
      serverConfiguration.setPassword(parameters.get(DatabaseCreationParameter.ADMIN_PASSWORD));
    }
    executeOnServer(serverConfiguration, "CREATE DATABASE ", databaseName);
    return databaseConfiguration;
  }

  /**
   * Drops the database. An HSQLDB database is shut down, which removes an in-memory database.
   */
  public void dropDatabase(String databaseName) throws SQLException {
    if (product == WellKnownDatabaseProduct.HSQLDB) {
      try (Connection connection = DatabaseUtil.openConnection(configuration);
              Statement stmt = connection.createStatement()) {
        stmt.execute("SHUTDOWN");
      }
      return;
    }
    if (product == WellKnownDatabaseProduct.ORACLE) {
      executeOnServer(new DatabaseConnectionConfigurationConverter(configuration).toServer(), "DROP USER ", databaseName,
              " CASCADE");
      return;
    }
    executeOnServer(new DatabaseConnectionConfigurationConverter(configuration).toServer(), "DROP DATABASE ", databaseName);
  }

  /**
   * Drops the database and returns once it is gone.
   */
  public void dropDatabaseSync(String databaseName) throws SQLException {
    dropDatabase(databaseName);
    if (product != WellKnownDatabaseProduct.HSQLDB && existsDatabase(databaseName)) {
      throw new SQLException("Database " + databaseName + " still exists after it was dropped");
    }
  }

  private Connection openServerConnection() throws SQLException {
    return DatabaseUtil.openConnection(new DatabaseConnectionConfigurationConverter(configuration).toServer());
  }

  private void executeOnServer(DatabaseConnectionConfiguration serverConfiguration, String statement,
          String databaseName) throws SQLException {
    executeOnServer(serverConfiguration, statement, databaseName, "");
  }

  /**
   * Database names cannot be statement parameters, so the name is written as quoted identifier.
   */
  private void executeOnServer(DatabaseConnectionConfiguration serverConfiguration, String statement,
          String databaseName, String suffix) throws SQLException {
    ISqlQuoter quoter = product == null ? SqlQuoterFactory.getStandardQuoter() : SqlQuoterFactory.getQuoter(product);
    StringBuilder sql = new StringBuilder(statement);
    quoter.quoteIdentifier(databaseName, sql);
    sql.append(suffix);
    try (Connection connection = DatabaseUtil.openConnection(serverConfiguration);
            Statement stmt = connection.createStatement()) {
      // Statements such as CREATE DATABASE may not run inside a transaction.
      connection.setAutoCommit(true);
      stmt.execute(sql.toString());
    }
  }
}
