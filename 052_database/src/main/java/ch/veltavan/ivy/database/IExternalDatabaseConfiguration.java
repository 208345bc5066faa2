package ch.veltavan.ivy.database;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;

import java.util.List;

/**
 * The configuration for an external DB used by iMS.<br>
 * An external DB configuration has 2 main parts: one defines the connection to the DB, and the other defines where to find the drivers for the connection.<br>
 * It also has a user friendly name, which the use can change, and a maximum amount of connections, which defaults to 5.
 */
public interface IExternalDatabaseConfiguration
{
  /**
   * The name of the databse configuration file
   */
  public static final String DATABASE_CONFIG_FILE_NAME = "databases.dbConfig";

  /**
   * Gets the maximum of connections for the external DB, defaults to DEFAULT_MAX_CONNECTIONS.
   * 
   * @return the maximum of connections
   */
  public int getMaxConnections();
  
  /**
   * Sets the maximum of connections for the external DB.
   * 
   * @param maxConnections the maximum of connections
   */
  public void setMaxConnections(int maxConnections);

  /**
   * Gets the user friendly name of the external DB configuration.
   * 
   * @return the user friendly name
   */
  public String getUserFriendlyName();

  /**
   * 
   * @param userFriendlyName the user friendly name of the external DB configuration
   */
  public void setUserFriendlyName(String userFriendlyName);

  /**
   * Gets the DB connection configuration.
   * @return the DB connection configuration.
   */
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration();

  /**
   * Gets the supported database products of the external DB.
   * 
   * @return the supported database products
   */
  public List<DatabaseProduct> getDatabaseProducts();

  /**
   * Gets the selected database product.
   * @return the selected database product
   */
  public DatabaseProduct getDatabaseProduct();

  /**
   * Sets the selected database product.
   * 
   * @param databaseProduct the database product
   */
  public void setDatabaseProduct(DatabaseProduct databaseProduct);

  /**
   * Gets the supported JDBC drivers for the selected database product of the external DB.
   * 
   * @return the supported database products
   */
  public List<JdbcDriver> getJdbcDrivers();

  /**
   * Gets the selected JDBC driver.
   * @return the selected JDBC driver
   */
  public JdbcDriver getJdbcDriver();

  /**
   * Sets the selected JDBC driver.
   * 
   * @param jdbcDriver the JDBC driver
   */
  public void setJdbcDriver(JdbcDriver jdbcDriver);

  /**
   * Gets the supported connection properties for the external DB.
   * 
   * @return the supported connection properties
   */
  public List<ConnectionProperty> getConnectionProperties();

  /**
   * Gets the value of a connection property.
   * 
   * @param connectionProperty the connection whose value should be returned
   * @return the value of the connection property
   * 
   * @throws AssertionError if parameter connectionProperty is null
   */
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty);

  /**
   * Sets the value of a connection property.
   * 
   * @param connectionProperty the connection property
   * @param value the new value
   */
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value);

  /**
   * Extra named properties stored with this configuration. ExternalDatabaseConfiguration applies
   * each one with setProperty on the result of getDatabaseConnectionConfiguration, in stored
   * order, after the configurator has built it from the connection properties.
   */
  public List<IExternalDatabaseProperty> getAdditionalProperties();
  
  /**
   * The property must come from getAdditionalProperties or addAdditionalProperty of this same
   * configuration, because the entry is matched by identity of the stored data. If nothing
   * matches, nothing is removed, but the container is still marked changed.
   */
  public void removeAdditionalProperty(IExternalDatabaseProperty property);
  
  /**
   * Appends a new entry with the given name and no value. Names are not checked for duplicates, so
   * adding "ssl" twice gives two entries and both are applied.
   */
  public IExternalDatabaseProperty addAdditionalProperty(String propertyName);
  
  /**
   * Gets the connection configurator for the external DB.
   * 
   * @return the connection configurator
   */
  public ConnectionConfigurator getConnectionConfigurator();
  
  /**
   * Gets the parent external database configuration container
   * @return the container where this config is defined. Never null
   */
  public IExternalDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer();

  /**
   * Gets the default configuration.
   * <p>
   * The default configuration can be null if an environment configuration does not
   * have a corresponding default configuration.
   * </p>
   * @return the default configuration. Can be null
   */
  public IExternalDatabaseDefaultConfiguration getDefaultConfiguration();

  /**
   * Gets the nature of the environment
   * @return the nature of the environment
   */
  String getEnvironment();

  /**
   * Sets the nature of the environment.
   * 
   * @param environment an optional parameter to separate configurations for different environments (e.g. LIVE or DEV)
   */
  void setEnvironment(String environment);

}
