/*
 * Wraps one persisted database configuration entry and lets callers edit it through JDBC terms
 * such as database product, driver and connection properties. The constructor decrypts the stored
 * password, rebuilds a connection configuration from URL, driver, user and password, and derives
 * the driver, the product and an editable property map from it. Setters edit that map or the
 * underlying entry and report each change to the owning container. The product and driver setters
 * keep the two consistent with each other. The property map reaches the stored entry only when
 * save() writes driver, URL, user and re-encrypted password back into it.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.db.jdbc.ConnectionConfigurator;
import ch.veltavan.db.jdbc.ConnectionProperty;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.JdbcConnectionConfigurator;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.ivy.database.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseProperty;
import ch.veltavan.ivy.database.internal.model.DatabaseConfig;
import ch.veltavan.ivy.database.internal.model.ObjectFactory;
import ch.veltavan.ivy.database.internal.model.Property;
import ch.veltavan.util.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The implementation of an external database configuration.
 */
public class ExternalDatabaseConfiguration implements IExternalDatabaseConfiguration
{

  /**
   * Own factory instance, handed out by getObjectFactory(); addAdditionalProperty takes its
   * factory from the container's manager instead.
   */
  private ObjectFactory objectFactory = new ObjectFactory();
  /**
   * Every setter calls setChanged on this container, so edits are saved only through it.
   */
  private ExternalDatabaseConfigurationContainer container;
  /**
   * The persisted model entry; name, environment, max connections and additional properties are
   * read from and written to it directly.
   */
  private DatabaseConfig data;

  /**
   * the default connection configurator
   */
  private static final JdbcConnectionConfigurator DEFAULT_CONNECTION_CONFIGURATOR = new JdbcConnectionConfigurator();
  
  /**
   * the default maximum of connections
   */
  private static final int DEFAULT_MAX_CONNECTIONS = 5;

  /**
   * the database product
   */
  private DatabaseProduct databaseProduct;

  /**
   * the JDBC driver
   */
  private JdbcDriver jdbcDriver;
  
  /**
   * the connection properties
   */
  private Map<ConnectionProperty, String> connectionProperties = new HashMap<ConnectionProperty, String>();

  /**
   * The container passes the owning default configuration when it builds an environment
   * configuration; the constructor accepts null.
   */
  private IExternalDatabaseDefaultConfiguration defaultExternalDatabaseConfiguration;

  /**
   * Extracts the data from the database config; the password stored there
   * encrypted is decrypted.
   * @param container
   * @param defaultExternalDatabaseConfiguration the default configuration from an environment configuration is derived. can be null
   * @param data
   */
  public ExternalDatabaseConfiguration(ExternalDatabaseConfigurationContainer container, IExternalDatabaseDefaultConfiguration defaultExternalDatabaseConfiguration, DatabaseConfig data)
  {
    // Both must be set, because every setter calls container.setChanged and nearly every getter
    // reads data.
    assert container != null : "Parameter _container must not be null";
    assert data != null : "Parameter _data must not be null";

    this.container = container;
    this.data = data;
    this.defaultExternalDatabaseConfiguration = defaultExternalDatabaseConfiguration;

    //extract encrypted password
    String encryptedPassword = this.data.getPassword();
    // The stored password is kept encrypted, while the property map holds it in clear text until
    // save() encrypts it again.
    String clearTextPassword = CryptoUtil.decrypt(encryptedPassword);

    //extract data
    DatabaseConnectionConfiguration dbConfig = new DatabaseConnectionConfiguration(data.getUrl(),
            data.getDriver(),
            data.getUser(),
            clearTextPassword);
    // The driver must be assigned before the property map is built below, since
    // getConnectionConfigurator() picks the driver's own configurator and falls back to the
    // default only when no driver matches.
    this.jdbcDriver = JdbcDriver.getJdbcDriverForConnectionConfiguration(dbConfig);
    if (this.jdbcDriver != null)
    {
      // The product is taken from the driver; when no driver is recognised both stay null and
      // getJdbcDrivers() returns an empty list.
      this.databaseProduct = this.jdbcDriver.getDatabaseProduct();
    }
    this.connectionProperties = getConnectionConfigurator().getDatabaseConnectionProperties(dbConfig);
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getConnectionProperties()
   */
  public List<ConnectionProperty> getConnectionProperties()
  {
    // Lists the properties the current configurator supports, so the result changes after
    // setJdbcDriver. The list is fixed-size.
    return Arrays.asList(getConnectionConfigurator().getDatabaseConnectionProperties());
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getConnectionPropertyValue(ConnectionProperty)
   */
  public String getConnectionPropertyValue(ConnectionProperty connectionProperty)
  {
    assert connectionProperty != null : "Parameter connectionProperty must not be null";

    // Returns null for a property that has no entry in the map or whose value was cleared by
    // cleanConnectionProperties.
    return getDatabaseConnectionProperties().get(connectionProperty);
  }

  /**
   * Gets the connection properties.
   * 
   * @return the connection properties
   */
  private Map<ConnectionProperty, String> getDatabaseConnectionProperties()
  {
    return connectionProperties;
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getConnectionConfigurator()
   */
  public ConnectionConfigurator getConnectionConfigurator()
  {
    // Chooses the configurator that turns the property map into a connection configuration and
    // back, so changing the driver changes how the map is read.
    if (getJdbcDriver() != null)
    {
      return getJdbcDriver().getConnectionConfigurator();
    }
    else
    {//use default connection configurator
      return DEFAULT_CONNECTION_CONFIGURATOR;
    }
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getDatabaseConnectionConfiguration()
   */
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration()
  {
    // Builds a new object on each call from the in-memory property map, so unsaved edits show up
    // here before save() runs.
    DatabaseConnectionConfiguration dbConfiguration = getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    
    // Additional name/value properties are applied after the map, so they are set on top of what
    // the configurator produced.
    for(Property property : data.getProperties())
    {
      dbConfiguration.setProperty(property.getName(), property.getValue());
    }
    return dbConfiguration;
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getDatabaseProduct()
   */
  public DatabaseProduct getDatabaseProduct()
  {
    return this.databaseProduct;
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getDatabaseProducts()
   */
  public List<DatabaseProduct> getDatabaseProducts()
  {
    return Arrays.asList(DatabaseProduct.values());
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getJdbcDriver()
   */
  public JdbcDriver getJdbcDriver()
  {
    return this.jdbcDriver;
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getMaxConnections()
   */
  public int getMaxConnections()
  {
    Integer maxConn = data.getMaxConnections();
    if (maxConn == null)
    {
      // A stored entry with no max connections reads as 5 until setMaxConnections writes an
      // explicit value.
      return DEFAULT_MAX_CONNECTIONS;
    }
    else
    {
      return maxConn.intValue();
    }
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getUserFriendlyName()
   */
  public String getUserFriendlyName()
  {
    return this.data.getName();
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#setUserFriendlyName(java.lang.String)
   */
  public void setUserFriendlyName(String userFriendlyName)
  {
    assert userFriendlyName != null : "Parameter userFriendlyName must not be null";

    this.data.setName(userFriendlyName);
    // The name is one of the two fields used by equals and hashCode, so renaming changes this
    // object's identity in hash-based collections.
    this.container.setChanged(this);
  }

  /**
   * Sets the value of a connection property.
   * 
   * @param connectionProperty the connection property which should be set
   * @param value the new value of the connection property
   */
  public void setConnectionPropertyValue(ConnectionProperty connectionProperty, String value)
  {
    Map<ConnectionProperty, String> properties = getDatabaseConnectionProperties();
    // Only the in-memory map changes here; the stored URL, driver, user and password stay the same
    // until save().
    properties.put(connectionProperty, value);
    container.setChanged(this);
  }

  /**
   * Stores the data into the database config.
   * password is saved as encrypted value.
   */
  void save()
  {
    // Turns the edited property map back into a connection configuration, using the configurator
    // of the current driver.
    DatabaseConnectionConfiguration dbConfig = getConnectionConfigurator().getDatabaseConnectionConfiguration(getDatabaseConnectionProperties());
    data.setDriver(dbConfig.getDriverName());
    data.setUrl(dbConfig.getConnectionUrl());
    data.setUser(dbConfig.getUserName());
    String clearTextPassword = dbConfig.getPassword();
    // The password is encrypted again before it is stored, the counterpart of the decrypt in the
    // constructor.
    String encryptedPwd = CryptoUtil.encryptSilently(clearTextPassword);
    data.setPassword(encryptedPwd);    
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#setDatabaseProduct(ch.veltavan.db.jdbc.DatabaseProduct)
   */
  public void setDatabaseProduct(DatabaseProduct _databaseProduct)
  {
    this.databaseProduct = _databaseProduct;
    // Example: with a driver whose product is A, choosing product B replaces the driver with the
    // first driver of B, or with null when B has none. setJdbcDriver then clears the
    // driver-specific values and marks the change.
    if (this.jdbcDriver != null && this.jdbcDriver.getDatabaseProduct() != this.databaseProduct)
    { //set the selected JDBC driver to null or to the first supported JDBC driver of the selected database product
      JdbcDriver[] drivers = JdbcDriver.getJdbcDrivers(_databaseProduct);
      if (drivers.length > 0)
      {
        setJdbcDriver(drivers[0]);
      }
      else
      {
        setJdbcDriver(null);
      }
    }
    else if (this.jdbcDriver != null && this.databaseProduct == null)
    {
      setJdbcDriver(null);
    }
    else
    {
      // The product changed but the driver did not, so no property values are cleared.
      this.container.setChanged(this);
    }
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#setJdbcDriver(ch.veltavan.db.jdbc.JdbcDriver)
   */
  public void setJdbcDriver(JdbcDriver _jdbcDriver)
  {
    this.jdbcDriver = _jdbcDriver;
    // A driver always drags its product along, while a null driver leaves the selected product
    // unchanged.
    if (this.jdbcDriver != null && getDatabaseProduct() != this.jdbcDriver.getDatabaseProduct())
    { //set the selected database product to the supported database product of the selected JDBC driver
      this.databaseProduct = this.jdbcDriver.getDatabaseProduct();
    }
    // Runs on every driver change, including a change to the same driver or to null, so
    // driver-specific values such as a URL form the old driver understood are blanked.
    cleanConnectionProperties();  
    this.container.setChanged(this);
  }
  
  /**
   * correct the connectionProperties by clearing the values of properties whose
   * values are driver specific.
   */
  private void cleanConnectionProperties()
  {
    // Putting a value for a key that is already present does not change the map's structure, so
    // the iteration over keySet can go on while values are replaced.
    for( ConnectionProperty property : this.connectionProperties.keySet())
    {
      if(property.isDriverSpecificValue())
      {
        this.connectionProperties.put(property, null);
      }
    }
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#setMaxConnections(int)
   */
  public void setMaxConnections(int maxConnections)
  {
    this.data.setMaxConnections(maxConnections);
    this.container.setChanged(this);
  }

  /**
   * @see ch.veltavan.ivy.database.IExternalDatabaseConfiguration#getJdbcDrivers()
   */
  public List<JdbcDriver> getJdbcDrivers()
  {
    if (getDatabaseProduct() == null)
    {
      // No product means no drivers can be offered.
      return Collections.emptyList();
    }
    else
    {
      return Arrays.asList(JdbcDriver.getJdbcDrivers(getDatabaseProduct()));
    }
  }

  public IExternalDatabaseProperty addAdditionalProperty(String propertyName)
  {
    // Duplicate names are not checked; each call appends a new Property to the stored entry, so it
    // is persisted with the next save.
    Property property = container.getManager().getObjectFactory().createProperty();
    property.setName(propertyName);
    data.getProperties().add(property);
    container.setChanged(this);
    return new ExternalDatabaseProperty(container, property);
  }
  
  public List<IExternalDatabaseProperty> getAdditionalProperties()
  {
    // Returns a new list of new wrappers on each call, so adding to or removing from this list has
    // no effect on the stored entry.
    List<IExternalDatabaseProperty> properties = new ArrayList<IExternalDatabaseProperty>(data.getProperties().size());
    for(Property property : data.getProperties())
    {
      // Each wrapper holds the stored Property object and the container.
      properties.add(new ExternalDatabaseProperty(container, property));
    }
    return properties;
  }

  public void removeAdditionalProperty(IExternalDatabaseProperty property)
  {
    // Looks for the wrapped Property object itself (identity, not equals) in the stored list, so
    // the argument must be a wrapper from this configuration.
    Iterator iterator = this.data.getProperties().iterator();
    Property prop;
    do
    {
      if (!iterator.hasNext())
      {
        // The container is marked changed even when the property was not found.
        container.setChanged(this);
        return;
      }
      prop = (Property)iterator.next();
    }
    while (prop != ((ExternalDatabaseProperty)property).getData());
    data.getProperties().remove(prop);
    container.setChanged(this);
  }

  /**
   * Checks if this <code>ExternalDatabaseConfiguration</code> is equal to another object.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    else if (!(obj instanceof ExternalDatabaseConfiguration))
    {
      return false;
    }

    //check the name and the environment
    ExternalDatabaseConfiguration other = (ExternalDatabaseConfiguration)obj;
    // Only name and environment count, so two entries with the same pair are equal even when URL,
    // driver or user differ.
    return new EqualsBuilder()
            .append(this.data.getName(), other.data.getName())
            .append(this.data.getEnvironment(), other.data.getEnvironment())
            .isEquals();
  }

  /**
   * @see Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the same fields as equals; since both can be changed through setters, an instance
    // stored in a hash-based collection must not be renamed while it is stored there.
    return new HashCodeBuilder().append(this.data.getName())
            .append(this.data.getEnvironment())
            .toHashCode();
  }

  /**
   * Returns a string representation of this <code>IExternalDatabaseConfiguration</code>.
   */
  @Override
  public String toString()
  {
    // Falls back to an empty string for an entry without a name.
    return this.data.getName() != null ? this.data.getName() : ""; //$NON-NLS-1$
  }

  /**
   * Package-private access to the model entry; the container uses it to find and remove this entry
   * by identity.
   */
  DatabaseConfig getData()
  {
    return this.data;
  }

  /**
   * Same object as getExternalDatabaseConfigurationContainer, with its implementation type.
   */
  protected ExternalDatabaseConfigurationContainer getContainer()
  {
    return container;
  }

  public IExternalDatabaseConfigurationContainer getExternalDatabaseConfigurationContainer()
  {
    return container;
  }

  protected ObjectFactory getObjectFactory()
  {
    return this.objectFactory;
  }

  @Override
  public IExternalDatabaseDefaultConfiguration getDefaultConfiguration()
  {
    return defaultExternalDatabaseConfiguration;
  }

  @Override
  public String getEnvironment()
  {
    return this.data.getEnvironment();
  }

  @Override
  public void setEnvironment(String environment)
  {
    // Unlike the constructor, this setter rejects a null environment.
    assert environment != null : "Parameter environment must not be null";

    this.data.setEnvironment(environment);
    container.setChanged(this);
  }

}
