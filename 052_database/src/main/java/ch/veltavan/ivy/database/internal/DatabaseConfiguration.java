/*
 * Wraps one stored DatabaseConfig entry as an editable database configuration. The constructor
 * decrypts the stored password, builds a connection configuration from the stored url, driver,
 * user and password, and derives from it the JDBC driver, the product and a map of connection
 * property values. Edits go either into that map or straight into the stored entry, and every
 * setter reports the change to the owning container. Connection values reach the stored entry
 * again only when the container calls save before writing, while the name, max connections and
 * additional properties live in the stored entry all along.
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

public class DatabaseConfiguration implements IDatabaseConfiguration
{
  /**
   * Used whenever no JDBC driver is known, so connection properties can still be read and edited
   * without a driver.
   */
  private static final ConnectionConfigurator DEFAULT_CONNECTION_CONFIGURATOR = ConnectionConfigurator.getDefault();

  private final DatabaseConfigurationContainer container;
  /**
   * The stored entry, which name, max connections and additional properties are read from and
   * written to directly.
   */
  private final DatabaseConfig data;
  /**
   * Passed in by the caller; the DatabaseDefaultConfiguration subclass passes null.
   */
  private final IDatabaseDefaultConfiguration defaultExternalDatabaseConfiguration;
  private DatabaseProduct databaseProduct;
  private JdbcDriver jdbcDriver;
  /**
   * Working copy of the connection values, keyed by property; the constructor replaces it with the
   * configurator's map, and it goes back into the stored entry only through save.
   */
  private Map<ConnectionProperty, String> connectionProperties = new EnumMap<>(ConnectionProperty.class);

  public DatabaseConfiguration(DatabaseConfigurationContainer container,
          IDatabaseDefaultConfiguration defaultConfiguration, DatabaseConfig data)
  {
    this.container = container;
    this.data = data;
    this.defaultExternalDatabaseConfiguration = defaultConfiguration;
    String encryptedPassword = data.getPassword();

    // The stored password is decrypted here, so the connection configuration and the property map
    // built from it hold the clear text.
    String clearTextPassword = CryptoUtil.decrypt(encryptedPassword);
    DatabaseConnectionConfiguration dbConfig = new DatabaseConnectionConfiguration(data.getUrl(), data.getDriver(),
            data.getUser(), clearTextPassword);
    // When no driver matches the connection configuration, both driver and product stay null and
    // the default configurator is used.
    this.jdbcDriver = JdbcDriver.forConnectionConfiguration(dbConfig).orElse(null);
    if (jdbcDriver != null)
    {
      databaseProduct = jdbcDriver.getDatabaseProduct();
    }
    // This must come after the driver lookup because getConnectionConfigurator depends on the
    // driver.
    connectionProperties = getConnectionConfigurator().getDatabaseConnectionProperties(dbConfig);
  }

  @Override
  public List<ConnectionProperty> getConnectionProperties()
  {
    // Lists the property kinds the current configurator supports, so the list changes with the
    // driver; the values come from getConnectionPropertyValue.
    return getConnectionConfigurator().getDatabaseConnectionProperties();
  }

  @Override
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty)
  {
    return getDatabaseConnectionProperties().get(connectionProperty);
  }

  private Map<ConnectionProperty, String> getDatabaseConnectionProperties()
  {
    return this.connectionProperties;
  }

  @Override
  public ConnectionConfigurator getConnectionConfigurator()
  {
    if (jdbcDriver == null)
    {
      return DEFAULT_CONNECTION_CONFIGURATOR;
    }
    return jdbcDriver.getConnectionConfigurator();
  }

  @Override
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration()
  {

    // Built fresh on each call from the working map, so unsaved edits are included; the additional
    // properties are then set on top in stored list order.
    DatabaseConnectionConfiguration dbConfiguration =
            getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    for (Property property : data.getProperties())
    {
      dbConfiguration.setProperty(property.getName(), property.getValue());
    }
    return dbConfiguration;
  }

  @Override
  public DatabaseProduct getDatabaseProduct()
  {
    return this.databaseProduct;
  }

  @Override
  public JdbcDriver getJdbcDriver()
  {
    return this.jdbcDriver;
  }

  @Override
  public int getMaxConnections()
  {
    // A stored null means not set, so a new entry gives 5 (DEFAULT_MAX_CONNECTIONS).
    Integer maxConn = data.getMaxConnections();
    if (maxConn == null)
    {
      return DEFAULT_MAX_CONNECTIONS;
    }
    return maxConn;
  }

  @Override
  public String getUserFriendlyName()
  {
    return data.getName();
  }

  @Override
  public void setUserFriendlyName(String userFriendlyName)
  {
    this.data.setName(userFriendlyName);
    container.setChanged(this);
  }

  @Override
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value)
  {
    Map<ConnectionProperty, String> properties = getDatabaseConnectionProperties();
    // Only the working map changes here; the stored driver, url, user and password follow when
    // save runs.
    properties.put(connectionProperty, value);
    container.setChanged(this);
  }

  /**
   * Called by the container before it serializes: it turns the working map back into a connection
   * configuration and copies driver name, url, user and password into the stored entry.
   */
  void save()
  {
    DatabaseConnectionConfiguration dbConfig = //
            getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    data.setDriver(dbConfig.getDriverName());
    data.setUrl(dbConfig.getConnectionUrl());
    data.setUser(dbConfig.getUserName());
    data.setPassword(dbConfig.getPassword());
  }

  @Override
  public void setDatabaseProduct(DatabaseProduct databaseProduct)
  {
    this.databaseProduct = databaseProduct;
    // Switching to a product the current driver does not belong to picks the first driver listed
    // for that product, or null if there is none; setJdbcDriver then clears driver-specific values
    // and reports the change.
    if (jdbcDriver != null && jdbcDriver.getDatabaseProduct() != databaseProduct)
    {
      List<JdbcDriver> drivers = JdbcDriver.forDatabaseProduct(databaseProduct);
      JdbcDriver driver = drivers.isEmpty() ? null : drivers.get(0);
      setJdbcDriver(driver);
    }
    else if (jdbcDriver != null && databaseProduct == null)
    {
      setJdbcDriver(null);
    }
    else
    {
      // No driver change is needed, so only the change is reported.
      container.setChanged(this);
    }
  }

  @Override
  public void setJdbcDriver(JdbcDriver jdbcDriver)
  {
    this.jdbcDriver = jdbcDriver;
    // Keeps the product matching the driver; a null driver leaves the product as it was.
    if (jdbcDriver != null && this.getDatabaseProduct() != jdbcDriver.getDatabaseProduct())
    {
      this.databaseProduct = jdbcDriver.getDatabaseProduct();
    }
    // Values that belonged to the old driver would not fit the new one, so they are reset.
    cleanConnectionProperties();
    container.setChanged(this);
  }

  private void cleanConnectionProperties()
  {
    // Only values are set to null and no keys are removed, so values not marked driver specific
    // are kept.
    for (ConnectionProperty property : this.connectionProperties.keySet())
    {
      if (property.isDriverSpecificValue())
      {
        this.connectionProperties.put(property, null);
      }
    }
  }

  @Override
  public void setMaxConnections(int maxConnections)
  {
    data.setMaxConnections(maxConnections);
    container.setChanged(this);
  }

  /**
   * @return all available drivers for the product of this configuration.
   */
  @Override
  public List<JdbcDriver> getJdbcDrivers()
  {
    // Without a product there is nothing to look up, so an empty immutable list is returned.
    if (databaseProduct == null)
    {
      return List.of();
    }
    return JdbcDriver.forDatabaseProduct(databaseProduct);
  }

  @Override
  public IDatabaseProperty addAdditionalProperty(String propertyName)
  {
    // The new property starts with a null value; the caller fills it through the returned wrapper,
    // which shares this stored Property object.
    Property property = new Property(propertyName, null);
    data.getProperties().add(property);
    container.setChanged(this);
    return new DatabaseProperty(container, property);
  }

  @Override
  public List<IDatabaseProperty> getAdditionalProperties()
  {
    // New wrappers are built on each call, but they share the stored Property objects, so edits
    // made through them reach the stored entry.
    ArrayList<IDatabaseProperty> properties = new ArrayList<>(data.getProperties().size());
    for (Property property : data.getProperties())
    {
      properties.add(new DatabaseProperty(container, property));
    }
    return properties;
  }

  @Override
  public void removeAdditionalProperty(IDatabaseProperty property)
  {
    // The stored Property is matched by identity, so the argument must be a wrapper from this
    // configuration; the change is reported even when nothing matched.
    for (Property prop : data.getProperties())
    {
      if (prop == ((DatabaseProperty) property).getData())
      {
        data.getProperties().remove(prop);
        // exit the loop after the item has been removed to avoid ConcurrentModificationException
        container.setChanged(this);
        return;
      }
    }
    container.setChanged(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof DatabaseConfiguration other)
    {
      // Equality and hashCode use only the name, so two configurations with the same name count as
      // equal and a set keeps just one of them.
      return new EqualsBuilder()
              .append(this.data.getName(), other.data.getName())
              .isEquals();
    }

    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.data.getName())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // A null name yields an empty string.
    return StringUtils.defaultString(data.getName());
  }

  /**
   * Used by the container to match stored entries by identity and by the subclass to read and
   * write the icon.
   */
  DatabaseConfig getData()
  {
    return data;
  }

  protected DatabaseConfigurationContainer getContainer()
  {
    return container;
  }

  @Override
  public IDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer()
  {
    return container;
  }

  @Override
  public IDatabaseDefaultConfiguration getDefaultConfiguration()
  {
    return defaultExternalDatabaseConfiguration;
  }
}
