package ch.veltavan.db.jdbc;

import java.util.HashMap;
import java.util.Map;

/**
 * Derives from the configuration of a database the name of the database and the configuration of
 * its server, i.e. a connection without the database, e.g. to create or drop the database.
 */
public class DatabaseConnectionConfigurationConverter {
  private final DatabaseConnectionConfiguration configuration;

  public DatabaseConnectionConfigurationConverter(DatabaseConnectionConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * @return the name of the database, or null if the driver is unknown or the URL names none
   */
  public String toDatabaseName() {
    return JdbcDriver.forConnectionConfiguration(configuration)
            .map(driver -> driver.getConnectionConfigurator().getDatabaseConnectionProperties(configuration))
            .map(properties -> properties.get(ConnectionProperty.DB_NAME))
            .orElse(null);
  }

  /**
   * @return the configuration with the database name replaced, same user, password and properties
   */
  public DatabaseConnectionConfiguration toDatabase(String databaseName) {
    return withDatabaseName(databaseName);
  }

  /**
   * @return the configuration of a connection to the server without the database. PostgreSQL
   *         connects to its maintenance database <code>postgres</code> instead.
   */
  public DatabaseConnectionConfiguration toServer() {
    JdbcDriver driver = JdbcDriver.forConnectionConfiguration(configuration).orElse(null);
    if (driver == null || driver.getDatabaseProduct() == WellKnownDatabaseProduct.HSQLDB) {
      return configuration.copy();
    }
    if (driver.getDatabaseProduct() == WellKnownDatabaseProduct.POSTGRE_SQL) {
      return withDatabaseName("postgres");
    }
    return withDatabaseName("");
  }

  private DatabaseConnectionConfiguration withDatabaseName(String databaseName) {
    JdbcDriver driver = JdbcDriver.forConnectionConfiguration(configuration).orElse(null);
    if (driver == null) {
      return configuration.copy();
    }
    ConnectionConfigurator configurator = driver.getConnectionConfigurator();
    Map<ConnectionProperty, String> properties = new HashMap<>(configurator.getDatabaseConnectionProperties(configuration));
    properties.put(ConnectionProperty.DB_NAME, databaseName);
    DatabaseConnectionConfiguration converted = configurator.getDatabaseConnectionConfiguration(properties);
    if (converted.getDriverName() == null) {
      converted.setDriverName(configuration.getDriverName());
    }
    converted.setUserName(configuration.getUserName());
    converted.setPassword(configuration.getPassword());
    configuration.getProperties().forEach((key, value) -> converted.setProperty(key.toString(), value.toString()));
    return converted;
  }
}
