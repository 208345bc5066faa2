package ch.veltavan.ivy.database.internal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Specification of a database: its name, connection (url, driver, user, password, maximum number of
 * connections), icon and additional connection properties. A configuration that overrides another
 * for an environment names that environment and is held in {@link #getEnvironmentConfigs()}.
 */
public class DatabaseConfig
{
  private List<Property> properties;
  private List<DatabaseConfig> environmentConfigs;
  private String environment;
  private String name;
  private String icon;
  private String url;
  private String driver;
  private String user;
  private String password;
  private Integer maxConnections;

  /**
   * @return the live list of additional properties; changes to it change this configuration
   */
  public List<Property> getProperties()
  {
    if (properties == null)
    {
      properties = new ArrayList<>();
    }
    return properties;
  }

  /**
   * @return the live list of environment configurations
   */
  public List<DatabaseConfig> getEnvironmentConfigs()
  {
    if (environmentConfigs == null)
    {
      environmentConfigs = new ArrayList<>();
    }
    return environmentConfigs;
  }

  public String getEnvironment()
  {
    return environment;
  }

  public void setEnvironment(String environment)
  {
    this.environment = environment;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getIcon()
  {
    return icon;
  }

  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getDriver()
  {
    return driver;
  }

  public void setDriver(String driver)
  {
    this.driver = driver;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  /**
   * @return the password as stored (encrypted)
   */
  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * @return the maximum number of connections, or null if it is not set
   */
  public Integer getMaxConnections()
  {
    return maxConnections;
  }

  public void setMaxConnections(Integer maxConnections)
  {
    this.maxConnections = maxConnections;
  }
}
