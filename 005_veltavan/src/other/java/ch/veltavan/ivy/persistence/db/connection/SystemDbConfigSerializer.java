/*
 * Converts the system database settings to and from configuration entries under the SystemDb key.
 * read falls back to an in-memory configuration when no URL is set, and fills a blank driver from
 * the URL. write keeps the stored entries minimal: it drops the driver when auto-detection would
 * find the same one, rewrites the password only when it changed, and leaves no properties key when
 * there are no properties.
 */
package ch.veltavan.ivy.persistence.db.connection;

import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class SystemDbConfigSerializer {
  private final IConfiguration config;

  public SystemDbConfigSerializer(IConfiguration configuration) {
    this.config = configuration;
  }

  public interface SystemDb {
    ConfigKey SYSTEMDB =  ConfigKey.create("SystemDb");
    ConfigKey DRIVER = SYSTEMDB.append("Driver");
    ConfigKey URL = SYSTEMDB.append("Url");
    ConfigKey USERNAME = SYSTEMDB.append("UserName");
    ConfigKey PASSWORD = SYSTEMDB.append("Password");
    ConfigKey PROPERTIES = SYSTEMDB.append("DriverProperties");
  }

  public SystemDatabaseConfig read() {
    var url = config.getOrDefault(SystemDb.URL);
    // Only an empty or null URL selects in-memory. A whitespace-only URL is not empty, so it goes
    // on through the normal path.
    if (StringUtils.isEmpty(url)) {
      return SystemDatabaseConfig.createInMemoryConfig();
    }
    var driver = config.getOrDefault(SystemDb.DRIVER);
    // A blank driver becomes the auto-detected one, which is "" when the URL matches no known
    // driver.
    if (StringUtils.isBlank(driver)) {
      driver = detectDriver(url);
    }
    var username = config.getOrDefault(SystemDb.USERNAME);
    var clearTextPassword = config.getOrDefault(SystemDb.PASSWORD);
    var properties = config.getMap(SystemDb.PROPERTIES);

    return SystemDatabaseConfig.create()
        .connectionUrl(url)
        .driverName(driver)
        .userName(username)
        .password(clearTextPassword)
        .properties(properties)
        .toSystemDatabaseConfig();
  }

  private static String detectDriver(String url) {
    // Returns "" rather than null for an unknown URL, and optionalJdbcDriver compares against this
    // value.
    return JdbcDriver.forConnectionUrl(url).map(JdbcDriver::getDriverName).orElse("");
  }

  public void write(SystemDatabaseConfig systemDatabaseConfig) {
    config.set(SystemDb.URL, systemDatabaseConfig.getConnectionUrl());
    optionalJdbcDriver(systemDatabaseConfig, this.config);
    config.set(SystemDb.USERNAME, systemDatabaseConfig.getUserName());
    preventPasswordEncryption(systemDatabaseConfig, this.config);
    preventEmptyProperties(systemDatabaseConfig.getProperties(), this.config);
  }

  /**
   * Most database URL clearly determine a specific JDBC driver they work with.
   * In this case it is not necessary to configure the driver at all explicitly.
   * Thus, we prefer to consciously use the empty option 'auto-detection' if possible.
   */
  private static void optionalJdbcDriver(SystemDatabaseConfig systemDatabaseConfig, IConfiguration config) {
    var autoDetectedDriverName = detectDriver(systemDatabaseConfig.getConnectionUrl());
    // If the configured driver equals the detected one, the key is removed so that read detects it
    // again. For an unknown URL the detected value is "", so a configured "" also removes the key.
    if (Objects.equals(autoDetectedDriverName, systemDatabaseConfig.getDriverName())) {
      config.remove(SystemDb.DRIVER);
    } else {
      config.set(SystemDb.DRIVER, systemDatabaseConfig.getDriverName());
    }
  }

  private static void preventPasswordEncryption(SystemDatabaseConfig systemDatabaseConfig, IConfiguration config) {
    var currentPassword = config.getOrDefault(SystemDb.PASSWORD);
    var newPassword = systemDatabaseConfig.getPassword();

    // When the value is unchanged, the stored password entry is left exactly as it is.
    if (!Objects.equals(currentPassword, newPassword)) {
      config.set(SystemDb.PASSWORD, newPassword);
    }
  }

  private static void preventEmptyProperties(Properties properties, IConfiguration config) {
    // The key is removed first so stale properties never remain. It is written back only when
    // non-empty, so a config with no properties leaves no key.
    config.remove(SystemDb.PROPERTIES);
    if (!properties.isEmpty()) {
      config.set(SystemDb.PROPERTIES, properties);
    }
  }

}
