/*
 * Wraps one stored database connection entry and presents it as editable connection settings. The
 * constructor decrypts the stored password, resolves a JDBC driver and database product from the
 * stored URL, driver and user, and splits these into a connection property map through the
 * driver's configurator, or the default one when no driver matches. Setters change either this map
 * or the data model and then mark the owning container changed. save() converts the map back into
 * URL, driver, user and password on the data model. Equality and hash code depend only on the key.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.ivy.database.IDatabaseConfiguration;
import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IDatabaseProperty;
import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.Property;
import ch.veltavan.util.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DatabaseConfiguration implements IDatabaseConfiguration {

  /**
   * Fallback used whenever no JDBC driver is set.
   */
  private static final ConnectionConfigurator DEFAULT_CONNECTION_CONFIGURATOR = ConnectionConfigurator.getDefault();
  private final DatabaseConfigurationContainer container;
  private final DatabaseConfig data;
  private final IDatabaseDefaultConfiguration defaultExternalDatabaseConfiguration;
  private DatabaseProduct databaseProduct;
  private JdbcDriver jdbcDriver;
  /**
   * Replaced in the constructor by the map the configurator returns, so its concrete type
   * afterwards depends on that configurator.
   */
  private Map<ConnectionProperty, String> connectionProperties = new EnumMap<>(ConnectionProperty.class);

  public DatabaseConfiguration(
          DatabaseConfigurationContainer container,
          IDatabaseDefaultConfiguration defaultExternalDatabaseConfiguration,
          DatabaseConfig data) {
    this.container = container;
    this.data = data;
    this.defaultExternalDatabaseConfiguration = defaultExternalDatabaseConfiguration;

    String encryptedPassword = data.getPassword();
    // The map built below holds the clear-text password, not the stored value.
    String clearTextPassword = CryptoUtil.decrypt(encryptedPassword);

    DatabaseConnectionConfiguration dbConfig = new DatabaseConnectionConfiguration(data.getUrl(), data.getDriver(), data.getUser(), clearTextPassword);
    // Null when no driver matches the configuration; the database product then stays null as well.
    this.jdbcDriver = JdbcDriver.forConnectionConfiguration(dbConfig).orElse(null);
    if (jdbcDriver != null) {
      this.databaseProduct = jdbcDriver.getDatabaseProduct();
    }
    // Must follow the driver lookup, because getConnectionConfigurator picks the configurator from
    // jdbcDriver.
    this.connectionProperties = getConnectionConfigurator().getDatabaseConnectionProperties(dbConfig);
  }

  @Override
  public List<ConnectionProperty> getConnectionProperties() {
    // Returns the properties the current configurator supports, not their values.
    return getConnectionConfigurator().getDatabaseConnectionProperties();
  }

  @Override
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty) {
    // Null for a property that was never set or was cleared by a driver change.
    return getDatabaseConnectionProperties().get(connectionProperty);
  }

  private Map<ConnectionProperty, String> getDatabaseConnectionProperties() {
    return this.connectionProperties;
  }

  @Override
  public ConnectionConfigurator getConnectionConfigurator() {
    if (jdbcDriver == null) {
      return DEFAULT_CONNECTION_CONFIGURATOR;
    }
    return jdbcDriver.getConnectionConfigurator();
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() {
    // Core settings come from the current property map; each additional property is then set on
    // the result by name and value.
    DatabaseConnectionConfiguration dbConfiguration = getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    for (Property property : data.getProperties()) {
      dbConfiguration.setProperty(property.getName(), property.getValue());
    }
    return dbConfiguration;
  }

  @Override
  public DatabaseProduct getDatabaseProduct() {
    return databaseProduct;
  }

  @Override
  public JdbcDriver getJdbcDriver() {
    return this.jdbcDriver;
  }

  @Override
  public int getMaxConnections() {
    Integer maxConn = data.getMaxConnections();
    if (maxConn == null) {
      // An unset maximum falls back to 5 connections.
      return 5;
    }
    return maxConn;
  }

  @Override
  public String getKey() {
    return data.getKey();
  }

  @Override
  public String getName() {
    return data.getName();
  }

  @Override
  public void setName(String name) {
    data.setName(name);
    // Every mutation notifies the container so that it is known to need saving.
    container.setChanged(this);
  }

  @Override
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value) {
    Map<ConnectionProperty, String> properties = getDatabaseConnectionProperties();
    properties.put(connectionProperty, value);
    container.setChanged(this);
  }

  /**
   * Edits made through setConnectionPropertyValue stay only in the map until this copies them into
   * the data model, so it has to run before the data is serialized.
   */
  void save() {
    DatabaseConnectionConfiguration dbConfig = getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    data.setDriver(dbConfig.getDriverName());
    data.setUrl(dbConfig.getConnectionUrl());
    data.setUser(dbConfig.getUserName());
    data.setPassword(dbConfig.getPassword());
  }

  /**
   * Three cases: a driver of another product is replaced by the first driver listed for the new
   * product, or by null if none is listed; a null product clears an existing driver; otherwise
   * only the change is signalled. For example, with a driver of product A, setting product B
   * selects B's first driver.
   */
  @Override
  public void setDatabaseProduct(DatabaseProduct databaseProduct) {
    this.databaseProduct = databaseProduct;
    if (this.jdbcDriver != null && this.jdbcDriver.getDatabaseProduct() != databaseProduct) {
      List<JdbcDriver> drivers = JdbcDriver.forDatabaseProduct(databaseProduct);
      JdbcDriver driver = drivers.isEmpty() ? null : drivers.get(0);
      this.setJdbcDriver(driver);
    } else if (this.jdbcDriver != null && databaseProduct == null) {
      this.setJdbcDriver(null);
    } else {
      container.setChanged(this);
    }
  }

  @Override
  public void setJdbcDriver(JdbcDriver jdbcDriver) {
    // A non-null driver forces the product to the driver's own; a null driver leaves the product
    // as it was.
    this.jdbcDriver = jdbcDriver;
    if (jdbcDriver != null && this.getDatabaseProduct() != jdbcDriver.getDatabaseProduct()) {
      this.databaseProduct = jdbcDriver.getDatabaseProduct();
    }
    cleanConnectionProperties();
    container.setChanged(this);
  }

  private void cleanConnectionProperties() {
    // Driver-specific entries are kept with null values rather than removed, so their lookups
    // return null afterwards.
    for (ConnectionProperty property : connectionProperties.keySet()) {
      if (property.isDriverSpecificValue()) {
        // delete values of driver specific values
        connectionProperties.put(property, null);
      }
    }
  }

  @Override
  public void setMaxConnections(Integer maxConnections) {
    data.setMaxConnections(maxConnections);
    container.setChanged(this);
  }

  @Override
  public List<JdbcDriver> getJdbcDrivers() {
    // Without a product there is nothing to filter drivers by, so the list is empty.
    if (this.databaseProduct == null) {
      return List.of();
    }
    return JdbcDriver.forDatabaseProduct(this.databaseProduct);
  }

  @Override
  public IDatabaseProperty addAdditionalProperty(String propertyName) {
    // The new property starts with a null value; it is appended to the data model, and a new
    // wrapper is returned.
    Property property = new Property(propertyName, null);
    this.data.getProperties().add(property);
    this.container.setChanged(this);
    return new DatabaseProperty(this.container, property);
  }

  @Override
  public List<IDatabaseProperty> getAdditionalProperties() {
    // Every call wraps the data again, so wrapper identity differs between calls; removal
    // therefore compares the underlying Property objects.
    var properties = new ArrayList<IDatabaseProperty>(this.data.getProperties().size());
    for (Property property : this.data.getProperties()) {
      properties.add(new DatabaseProperty(this.container, property));
    }
    return properties;
  }

  @Override
  public void removeAdditionalProperty(IDatabaseProperty property) {
    for (Property prop : this.data.getProperties()) {
      // Matching is by reference to the underlying Property; the container is marked changed even
      // when nothing matched.
      if (prop == ((DatabaseProperty) property).getData()) {
        this.data.getProperties().remove(prop);
        break;
      }
    }
    this.container.setChanged(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof DatabaseConfiguration) {
      DatabaseConfiguration other = (DatabaseConfiguration) obj;
      // Configurations are equal when their keys are equal, which includes two null keys.
      return new EqualsBuilder().append(this.data.getKey(), other.data.getKey()).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(this.data.getKey()).toHashCode();
  }

  @Override
  public String toString() {
    // A null key is shown as an empty string.
    return StringUtils.defaultString(this.data.getKey());
  }

  DatabaseConfig getData() {
    return data;
  }

  protected DatabaseConfigurationContainer getContainer() {
    return container;
  }

  @Override
  public IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer() {
    return container;
  }

  @Override
  public IDatabaseDefaultConfiguration getDefaultConfiguration() {
    return defaultExternalDatabaseConfiguration;
  }

}
