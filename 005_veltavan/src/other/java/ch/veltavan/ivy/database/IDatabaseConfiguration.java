/*
 * Contract for one database configuration: its key and name, connection limit, database product
 * and JDBC driver choice, product-specific connection property values and free-form additional
 * properties. It also exposes an external configuration container, a default configuration and a
 * connection configurator.
 */
package ch.veltavan.ivy.database;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;

import java.util.List;

public interface IDatabaseConfiguration
{
  int DEFAULT_MAX_CONNECTIONS = 5;
  /**
   * Same file name as IDatabaseConfigurationManager.CONFIG_FILE_NAME_WITH_EXTENSION.
   */
  String DATABASE_CONFIG_FILE_NAME = "databases.yaml";
  String SYSTEM_DB_NAME = "IvySystemDatabase";

  String getKey();

  String getName();

  void setName(String newValue);

  int getMaxConnections();

  /**
   * The getter returns int but the setter takes Integer, so callers can pass null; implementations
   * decide what that means.
   */
  void setMaxConnections(Integer newMaxConnections);

  DatabaseConnectionConfiguration getDatabaseConnectionConfiguration();

  DatabaseProduct getDatabaseProduct();

  void setDatabaseProduct(DatabaseProduct newDatabaseProduct);

  List<JdbcDriver> getJdbcDrivers();

  JdbcDriver getJdbcDriver();

  void setJdbcDriver(JdbcDriver newDriver);

  List<ConnectionProperty> getConnectionProperties();

  String getConnectionPropertyValue(ConnectionProperty property);

  void setConnectionPropertyValue(ConnectionProperty property, String newValue);

  List<IDatabaseProperty> getAdditionalProperties();

  void removeAdditionalProperty(IDatabaseProperty prop);

  IDatabaseProperty addAdditionalProperty(String key);

  IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer();

  IDatabaseDefaultConfiguration getDefaultConfiguration();

  ConnectionConfigurator getConnectionConfigurator();
}
