package ch.veltavan.ivy.database.internal.model;

import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Specification of a database: its name, connection (url, driver, user, password, maximum number of
 * connections), icon and additional connection properties. A configuration that overrides another
 * for an environment names that environment and is held in {@link #getEnvironmentConfigs()}.
 */
public class DatabaseConfig
{
  public List<Property> properties;
  public List<DatabaseConfig> environmentConfigs;
  public String environment;
  public String name;
  public String icon;
  public String url;
  public String driver;
  public String user;
  public String password;
  public Integer maxConnections;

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
   * @return the password as stored: encrypted as read from the configuration file, or as set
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
   * @return the password in the encrypted form in which it is written to the configuration file;
   *         an already encrypted or empty password as it is
   */
  public String getPasswordEncrypted()
  {
    if (StringUtils.isEmpty(password) || PasswordEncrypter.isPassword(password))
    {
      return password;
    }
    return PasswordEncrypter.encrypt(password);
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
