package ch.veltavan.ivy.database;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;

import java.util.List;

/**
 * This is the external database configuration that consists of the database product, the connection information and the
 * connection properties.
 */
public interface IDatabaseConfiguration
{
  /** Default max connections */
  int DEFAULT_MAX_CONNECTIONS = 5;
  /**
   * Only a file with this name inside a project config folder counts as the database
   * configuration, as checked in DatabaseConfigurationManager.isDataModelResource. The container
   * reads it in load and writes it back in write. Renaming it means existing project files are no
   * longer recognised. DEFAULT_MAX_CONNECTIONS (5) is what getMaxConnections returns when the file
   * stores no value. SYSTEM_DB_NAME is the name by which the workflow database is found when a
   * caller asks to include it.
   */
  String DATABASE_CONFIG_FILE_NAME = "databases.yaml";
  /** Name of the virtual external database for the Ivy system database */
  String SYSTEM_DB_NAME = "IvySystemDatabase";

  /**
   * A user friendly name of the database
   *
   * @return user friendly name
   */
  String getUserFriendlyName();

  /**
   * A user friendly name of the database
   *
   * @param userFriendlyName
   *          user friendly name of the database
   */
  void setUserFriendlyName(String userFriendlyName);

  /**
   * Gets the number max connections that this database should use for its access.
   *
   * @return number of max connections
   */
  int getMaxConnections();

  /**
   * Sets the number max connections that this database should use for its access.
   *
   * @param maxConnections
   *          number of max connections
   */
  public void setMaxConnections(int maxConnections);

  /**
   * The connection information according the jdbc driver and properties.
   *
   * @return database connection configuration
   */
  DatabaseConnectionConfiguration getDatabaseConnectionConfiguration();

  /**
   * The database product
   *
   * @return database product
   */
  DatabaseProduct getDatabaseProduct();

  /**
   * The database product
   *
   * @param databaseProduct
   *          product
   */
  void setDatabaseProduct(DatabaseProduct databaseProduct);

  /**
   * Gets the jdbc drivers of the database product.
   *
   * @return jdbc drivers
   */
  List<JdbcDriver> getJdbcDrivers();

  /**
   * The jdbc driver of the database
   *
   * @return jdbc driver
   */
  JdbcDriver getJdbcDriver();

  /**
   * Sets the jdbc driver of the database
   *
   * @param jdbcDriver
   *          jdbc driver
   */
  void setJdbcDriver(JdbcDriver jdbcDriver);

  /**
   * The connection properties. They are used to set the jdbc driver and one of them is the username, password and
   * jdbc-url. They are set depending on the selected jdbc driver.
   *
   * @return properties
   */
  List<ConnectionProperty> getConnectionProperties();

  /**
   * The value of a connection property.
   *
   * @param connectionProperty
   *          property
   * @return value
   */
  String getConnectionPropertyValue(ConnectionProperty connectionProperty);

  /**
   * Sets the value of a connection property.
   *
   * @param connectionProperty
   *          connection property
   * @param value
   *          the new properties value
   */
  void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value);

  /**
   * The additional properties. Unlike the {@link #getConnectionProperties() connection properties}, whose values are
   * driver specific, the additional properties can be freely chosen and are set on the database connection
   * configuration.
   *
   * @return properties
   */
  List<IDatabaseProperty> getAdditionalProperties();

  /**
   * Removes a additional database property
   *
   * @param databaseProperty
   *          the property that should be removed
   */
  void removeAdditionalProperty(IDatabaseProperty databaseProperty);

  /**
   * Creates a new additional database property. The returned property must be filled and is also part of the container
   * afterwards.
   *
   * @param propertyName
   *          name of the created property
   *
   * @return the created property
   */
  IDatabaseProperty addAdditionalProperty(String propertyName);

  /**
   * Gets the database configuration container
   *
   * @return configuration container
   */
  IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer();

  /**
   * Gets the default configuration.
   *
   * @return the default configuration or null if there is none
   */
  IDatabaseDefaultConfiguration getDefaultConfiguration();

  /**
   * The connection configurator that can read special connection properties for the selected jdbc driver.
   *
   * @return the connection configurator
   */
  ConnectionConfigurator getConnectionConfigurator();
}
