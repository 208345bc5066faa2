/*
 * Maps the system database settings between configuration keys and a SystemDatabaseConfig. read
 * returns an in-memory config when the URL is empty, and it detects the driver from the URL when
 * none is set. write stores only what is needed. It drops the driver key when the driver equals
 * the detected one, sets the password only when it changed, and removes the driver properties key
 * unless properties exist. A dropped driver is detected again on the next read, so the two
 * directions match.
 */
package ch.veltavan.ivy.persistence.db.connection;

import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("removal")
public class SystemDbConfigSerializer
{
  private final IConfiguration config;

  public SystemDbConfigSerializer(IConfiguration configuration)
  {
    this.config = configuration;
  }

  /**
   * Will read the required properties from this config.
   *
   * Only {@link SystemDb#URL} is required. An empty property here will create an in memory config.
   *
   * @return a new configuration object instance
   */
  public SystemDatabaseConfig read()
  {
    String url = config.getOrDefault(SystemDb.URL);
    // isEmpty is used here rather than isBlank, so a URL of only spaces is treated as a real URL,
    // while the driver check below treats a blank value as unset.
    if (StringUtils.isEmpty(url))
    {
      return SystemDatabaseConfig.createInMemoryConfig();
    }
    String driver = config.getOrDefault(SystemDb.DRIVER);
    if (StringUtils.isBlank(driver))
    {
      driver = detectDriver(url);
    }
    String username = config.getOrDefault(SystemDb.USERNAME);
    String clearTextPassword = config.getOrDefault(SystemDb.PASSWORD);
    Map<String, String> properties = config.getMap(SystemDb.PROPERTIES);

    return SystemDatabaseConfig.create()
      .connectionUrl(url)
      .driverName(driver)
      .userName(username)
      .password(clearTextPassword)
      .properties(properties)
      .toSystemDatabaseConfig();
  }

  private static String detectDriver(String url)
  {
    // A URL with no known driver yields an empty driver name instead of null.
    return JdbcDriver.forConnectionUrl(url).map(JdbcDriver::getDriverName).orElse("");
  }

  /**
   * Will store the minimum number of required properties
   *
   * @param systemDatabaseConfig will not be modified by this operation.
   */
  public void write(SystemDatabaseConfig systemDatabaseConfig)
  {
    config.set(SystemDb.URL, systemDatabaseConfig.getConnectionUrl());
    optionalJdbcDriver(systemDatabaseConfig, config);
    config.set(SystemDb.USERNAME, systemDatabaseConfig.getUserName());
    preventPasswordEncryption(systemDatabaseConfig, config);
    preventEmptyProperties(systemDatabaseConfig.getProperties(), config);
  }

  private static void optionalJdbcDriver(SystemDatabaseConfig systemDatabaseConfig, IConfiguration config)
  {
    String autoDetectedDriverName = detectDriver(systemDatabaseConfig.getConnectionUrl());
    // When the configured driver equals the one detected from the URL, the key is removed and read
    // detects it again. Any other driver, including one for a URL with no detectable driver, is
    // written explicitly.
    if (Objects.equals(autoDetectedDriverName, systemDatabaseConfig.getDriverName()))
    {
      config.remove(SystemDb.DRIVER);
    }
    else
    {
      config.set(SystemDb.DRIVER,  systemDatabaseConfig.getDriverName());
    }
  }

  private static void preventPasswordEncryption(SystemDatabaseConfig systemDatabaseConfig, IConfiguration config)
  {
    String currentPassword = config.getOrDefault(SystemDb.PASSWORD);
    String newPassword = systemDatabaseConfig.getPassword();
    // An unchanged password is not set again, so the stored entry stays exactly as it is.
    if (!Objects.equals(currentPassword, newPassword))
    {
      config.set(SystemDb.PASSWORD, newPassword);
    }
  }

  private static void preventEmptyProperties(Properties properties, IConfiguration config)
  {
    // Removing the key first clears stale properties, and nothing is written back when the new set
    // is empty.
    config.remove(SystemDb.PROPERTIES);
    if (!properties.isEmpty())
    {
      config.set(SystemDb.PROPERTIES, properties);
    }
  }

  public interface SystemDb
  {
    String DRIVER = "SystemDb.Driver";
    String URL = "SystemDb.Url";
    String USERNAME = "SystemDb.UserName";
    String PASSWORD = "SystemDb.Password";
    String PROPERTIES = "SystemDb.DriverProperties";
  }

}
