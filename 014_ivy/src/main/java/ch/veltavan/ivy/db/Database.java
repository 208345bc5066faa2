/*
 * Holds one named database configuration: connection details, a connection limit and extra
 * properties. It converts itself to a DatabaseConnectionConfiguration for the JDBC layer. The
 * nested Builder starts from empty strings and a limit of 5, and accepts values one at a time,
 * from text or from an existing connection configuration. toBuilder copies an instance back into a
 * builder for modification.
 */
package ch.veltavan.ivy.db;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This represents the configuration for a database system.
 * Just like the {@link ch.veltavan.db.jdbc.DatabaseConnectionConfiguration}
 * but with additional information like the name of the configuration.
 */
public class Database
{
  private final String name;
  private final String url;
  private final String driver;
  private final String user;
  private final String password;
  private final int maxConnections;
  /**
   * Stored exactly as passed; the constructor does not copy the list.
   */
  private final List<DatabaseProperty> properties;

  public Database(String name, String url, String driver, String user, String password, int maxConnections, List<DatabaseProperty> properties)
  {
    this.name = name;
    this.url = url;
    this.driver = driver;
    this.user = user;
    this.password = password;
    this.maxConnections = maxConnections;
    this.properties = properties;
  }

  public String name()
  {
    return name;
  }
  
  public String user()
  {
    return user;
  }
  
  public int maxConnections()
  {
    return maxConnections;
  }
  
  public DatabaseConnectionConfiguration config()
  {
    var config = new DatabaseConnectionConfiguration(url, driver, user, password);
    // Properties are copied in list order onto a freshly created configuration on every call.
    for (var props : this.properties)
    {
      config.setProperty(props.key(), props.value());
    }
    return config;
  }

  public String url()
  {
    return url;
  }

  public String driver()
  {
    return driver;
  }
  
  public String password()
  {
    return password;
  }
  
  public List<DatabaseProperty> properties()
  {
    // List.copyOf returns an unmodifiable copy and throws NullPointerException if any element is
    // null.
    return List.copyOf(properties);
  }

  public static Builder create(String name)
  {
    return new Builder(name);
  }
  
  public Builder toBuilder()
  {
    return Database.create(this.name)
      .url(this.url)
      .driver(this.driver)
      .user(this.user)
      .password(this.password)
      .maxConnections(this.maxConnections)
      .properties(this.properties);
  }
  
  public static final class Builder
  {
    private String name = "";
    private String url = "";
    private String driver = "";
    private String user = "";
    private String password = "";
    /**
     * Kept when no value is set or when the String overload receives blank text.
     */
    private int maxConnections = 5;
    private List<DatabaseProperty> properties = new ArrayList<>();
    
    private Builder(String name)
    {
      this.name = name;
    }
    
    public Builder url(String url)
    {
      this.url = url;
      return this;
    }
    
    public Builder driver(String driver)
    {
      this.driver = driver;
      return this;
    }

    public Builder user(String user)
    {
      this.user = user;
      return this;
    }
    
    public Builder password(String password)
    {
      this.password = password;
      return this;
    }
    
    public Builder maxConnections(int maxConnections)
    {
      this.maxConnections = maxConnections;
      return this;
    }

    /**
     * Blank or null text keeps the current limit. Otherwise Integer.parseInt applies, and it
     * throws NumberFormatException for non-numeric text such as "five".
     */
    public Builder maxConnections(String maxConnections)
    {
      if (StringUtils.isBlank(maxConnections))
      {
        return this;
      }
      this.maxConnections = Integer.parseInt(maxConnections);
      return this;
    }
    public Builder properties(List<DatabaseProperty> properties)
    {
      this.properties = new ArrayList<>(properties);
      return this;
    }
    
    public Builder property(String name, String value)
    {
      // Keys match case-insensitively. For example, property("Timeout","30") after an existing
      // "timeout" entry leaves one entry, the new one, appended at the end and marked non-default.
      this.properties.removeIf(existingProperty -> existingProperty.key().equalsIgnoreCase(name));
      this.properties.add(new DatabaseProperty(name, value, false));
      return this;
    }

    /**
     * Appends the connection's properties without removing entries that have the same key, unlike
     * property(...). Every added entry is marked non-default.
     */
    public Builder config(DatabaseConnectionConfiguration config)
    {
      this.url = config.getConnectionUrl();
      this.driver = config.getDriverName();
      this.user = config.getUserName();
      this.password = config.getPassword();
      for (var props : config.getProperties().stringPropertyNames())
      {
        this.properties.add(new DatabaseProperty(props, config.getProperty(props), false));
      }
      return this;
    }
    
    public Database toDatabase()
    {
      // Passes the builder's own property list, not a copy.
      return new Database(this.name, this.url, this.driver, this.user, this.password, this.maxConnections, this.properties);
    }
  }

  @Override
  public String toString()
  {
    return "Database " + this.name + " " + this.url;
  }

}
