/*
 * Holds the driver, URL and credentials of a JDBC connection together with extra driver properties
 * in a Properties map. Setters trim or normalise their values while the constructors store them as
 * given. Equality covers all five values but the hash only the URL, and clone shares the
 * properties map while copy builds a new one.
 */
package ch.veltavan.db.jdbc;

import ch.veltavan.api.PublicAPI;

import com.axonivy.jmx.MAttribute;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds all the required values to connect to a database using a JDBC driver.<br>
 * Values such as driver name, connection url, user name and password can be set manually.<br>
 * Additional driver properties can be set with {@link #setProperty(String, String)}.<br>
 */
@PublicAPI
public class DatabaseConnectionConfiguration implements Serializable, Cloneable {
  private static final long serialVersionUID = -6581066121955922655L;

  private String driverName;
  private String connectionUrl;
  private String userName;
  private String password;
  private Properties properties = new Properties();

  @PublicAPI
  public DatabaseConnectionConfiguration() {
    this("", "", "", "");
  }

  @PublicAPI
  public DatabaseConnectionConfiguration(String connectionUrl, String driverName) {
    this(connectionUrl, driverName, "", "");
  }

  @PublicAPI
  public DatabaseConnectionConfiguration(String connectionUrl, String driverName, String userName, String password) {
    this.connectionUrl = connectionUrl;
    this.driverName = driverName;
    this.userName = userName;
    this.password = password;
  }

  @PublicAPI
  @MAttribute(description = "Name of the JDBC driver to use to connect to the database.")
  public String getDriverName() {
    return driverName;
  }

  @PublicAPI
  public void setDriverName(String driverName) {
    // Unlike the other setters this one does not accept null; a null argument throws
    // NullPointerException from trim.
    this.driverName = driverName.trim();
  }

  @PublicAPI
  @MAttribute(description = "JDBC connection url to use to connect to the database.")
  public String getConnectionUrl() {
    // Constructors store the URL untouched, so null can reach the field; the getter maps it to an
    // empty string.
    return StringUtils.defaultString(connectionUrl);
  }

  @PublicAPI
  public void setConnectionUrl(String connectionUrl) {
    this.connectionUrl = StringUtils.trimToEmpty(connectionUrl);
  }

  @PublicAPI
  @MAttribute(description = "Name of the user to use to authenticate to the database.")
  public String getUserName() {
    return userName;
  }

  @PublicAPI
  public void setUserName(String userName) {
    // Null stays null here, whereas setConnectionUrl turns null into an empty string.
    this.userName = userName != null ? userName.trim() : null;
  }

  @PublicAPI
  public String getPassword() {
    return password;
  }

  @PublicAPI
  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public DatabaseConnectionConfiguration clone() {
    try {
      // Shallow copy: the clone and the original share one Properties object, so a property set on
      // one shows in the other; copy gives independent properties.
      return (DatabaseConnectionConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Returns the objects are equal or not.<br>
   * 
   * @return <code>True</code> if the {@link DatabaseConnectionConfiguration#getConnectionUrl()},
   *         {@link DatabaseConnectionConfiguration#getDriverName()}, {@link DatabaseConnectionConfiguration#getUserName()},
   *         {@link DatabaseConnectionConfiguration#getPassword()} and {@link DatabaseConnectionConfiguration#getProperties()} matches, otherwise
   *         {@code false}
   */
  @Override
  @PublicAPI
  public boolean equals(Object object) {
    if (object instanceof DatabaseConnectionConfiguration other) {
      if (other == this) {
        return true;
      }
      // Compares raw fields, so a null URL and an empty one differ even though getConnectionUrl
      // returns an empty string for both.
      if (Objects.equals(other.connectionUrl, this.connectionUrl) &&
              Objects.equals(other.driverName, this.driverName) &&
              Objects.equals(other.userName, this.userName) &&
              Objects.equals(other.password, this.password) &&
              Objects.equals(other.properties, this.properties)) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns the hash code by the JDBC connection url.
   * 
   * @return the hash code by the JDBC connection url
   */
  @Override
  @PublicAPI
  public int hashCode() {
    // Hashing only the URL stays consistent with equals, because equal objects always have equal
    // URLs.
    return this.connectionUrl == null ? 0 : this.connectionUrl.hashCode();
  }

  @PublicAPI
  public String getProperty(String propertyName) {
    return properties.getProperty(propertyName);
  }

  @PublicAPI
  public void setProperty(String propertyName, String propertyValue) {
    // A null name or value is dropped silently, since Properties rejects nulls.
    if (propertyName == null || propertyValue == null) { return; }
    properties.setProperty(propertyName, propertyValue);
  }

  @PublicAPI
  public Iterator<String> getPropertyNames() {
    // The keys are copied to an array first, so the iterator does not see later changes, and its
    // remove is unsupported.
    return Arrays.asList(properties.keySet().toArray(new String[properties.size()])).iterator();
  }

  @PublicAPI
  public void clearProperties() {
    // Swaps in a fresh object instead of clearing the old one, so a Properties instance obtained
    // earlier keeps its entries.
    properties = new Properties();
  }

  @PublicAPI
  public Properties getProperties() {
    return properties;
  }

  public DatabaseConnectionConfiguration copy() {
    DatabaseConnectionConfiguration newConfig =
            new DatabaseConnectionConfiguration(connectionUrl, driverName, userName, password);
    // Keys and values are copied through toString into the new object's own properties, so later
    // changes do not leak between the two.
    properties.entrySet().forEach(p -> newConfig.setProperty(p.getKey().toString(), p.getValue().toString()));
    return newConfig;
  }

  public void setProperties(Properties properties) {
    if (properties == null) {
      clearProperties();
    } else {
      // The caller's object is kept by reference, not copied.
      this.properties = properties;
    }
  }

  /**
   * Returns the connection url.
   * 
   * @return the connection url
   */
  @Override
  @PublicAPI
  public String toString() {
    return Objects.toString(connectionUrl, "?");
  }

}
