package ch.veltavan.db.jdbc;

import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * The configuration of the system database: connection URL, driver, credentials and additional
 * driver properties. Instances do not change; {@link #create(SystemDatabaseConfig)} builds a
 * changed copy.
 */
public final class SystemDatabaseConfig {
  /** Name of the in-memory system database of the demo and maintenance modes. */
  private static final String IN_MEMORY_DATABASE_NAME = "SystemDatabase";

  private final String connectionUrl;
  private final String driverName;
  private final String userName;
  private final String password;
  private final Map<String, String> properties;

  private SystemDatabaseConfig(Builder builder) {
    this.connectionUrl = builder.connectionUrl;
    this.driverName = builder.driverName;
    this.userName = builder.userName;
    this.password = builder.password;
    this.properties = Map.copyOf(builder.properties);
  }

  public static Builder create() {
    return new Builder();
  }

  /**
   * @return a builder that starts with the values of the given configuration
   */
  public static Builder create(SystemDatabaseConfig config) {
    return new Builder()
            .connectionUrl(config.connectionUrl)
            .driverName(config.driverName)
            .userName(config.userName)
            .password(config.password)
            .properties(config.properties);
  }

  /**
   * @return configuration of an HSQLDB database in memory
   */
  public static SystemDatabaseConfig createInMemoryConfig() {
    DatabaseConnectionConfiguration inMemory = createInMemoryDbConnectionConfig();
    return create()
            .connectionUrl(inMemory.getConnectionUrl())
            .driverName(inMemory.getDriverName())
            .userName(inMemory.getUserName())
            .password(inMemory.getPassword())
            .toSystemDatabaseConfig();
  }

  /**
   * @return connection configuration of an HSQLDB database in memory
   */
  public static DatabaseConnectionConfiguration createInMemoryDbConnectionConfig() {
    JdbcDriver driver = PlatformJdbcDriversProvider.HSQL_DB_MEMORY;
    return new DatabaseConnectionConfiguration("jdbc:" + driver.getSubProtocol() + ":" + IN_MEMORY_DATABASE_NAME,
            driver.getDriverName(), "sa", "");
  }

  public String getConnectionUrl() {
    return connectionUrl;
  }

  public String getDriverName() {
    return driverName;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  /**
   * @return a copy of the additional driver properties
   */
  public Properties getProperties() {
    Properties copy = new Properties();
    copy.putAll(properties);
    return copy;
  }

  /**
   * @return a new connection configuration with the values of this configuration
   */
  public DatabaseConnectionConfiguration getDbConnectionConfig() {
    DatabaseConnectionConfiguration config = new DatabaseConnectionConfiguration(connectionUrl, driverName, userName,
            password);
    properties.forEach(config::setProperty);
    return config;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SystemDatabaseConfig other
            && Objects.equals(connectionUrl, other.connectionUrl)
            && Objects.equals(driverName, other.driverName)
            && Objects.equals(userName, other.userName)
            && Objects.equals(password, other.password)
            && Objects.equals(properties, other.properties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(connectionUrl, driverName, userName);
  }

  /**
   * Without the password.
   */
  @Override
  public String toString() {
    return "SystemDatabaseConfig[url=" + connectionUrl + ", driver=" + driverName + ", user=" + userName + "]";
  }

  public static final class Builder {
    private String connectionUrl;
    private String driverName;
    private String userName;
    private String password;
    private final Map<String, String> properties = new LinkedHashMap<>();

    private Builder() {
    }

    public Builder connectionUrl(String url) {
      this.connectionUrl = url;
      return this;
    }

    public Builder driverName(String name) {
      this.driverName = name;
      return this;
    }

    public Builder userName(String name) {
      this.userName = name;
      return this;
    }

    public Builder password(String clearTextPassword) {
      this.password = clearTextPassword;
      return this;
    }

    /**
     * Replaces the additional driver properties. Entries with a null key or value are left out.
     */
    public Builder properties(Map<String, String> driverProperties) {
      this.properties.clear();
      if (driverProperties != null) {
        driverProperties.forEach((key, value) -> {
          if (key != null && value != null) {
            this.properties.put(key, value);
          }
        });
      }
      return this;
    }

    public SystemDatabaseConfig toSystemDatabaseConfig() {
      return new SystemDatabaseConfig(this);
    }
  }
}
