package ch.veltavan.db.jdbc;

import java.util.Optional;

/**
 * Values needed to create a database besides its connection configuration. A value configured
 * under the creation key of the system database and the parameter's config key overrides the
 * proposed one.
 */
public enum DatabaseCreationParameter {
  /** Name of the database to create. */
  DATABASE_NAME("DatabaseName") {
    @Override
    public String proposeValue(DatabaseConnectionConfiguration configuration) {
      return new DatabaseConnectionConfigurationConverter(configuration).toDatabaseName();
    }
  },
  /** Tablespace of the Oracle user that owns the system database. */
  ORACLE_TABLESPACE("OracleTablespace"),
  /** User with the right to create databases, if the configured user has not. */
  ADMIN_USER(null),
  /** Password of {@link #ADMIN_USER}. */
  ADMIN_PASSWORD(null);

  private final String configKey;

  private DatabaseCreationParameter(String configKey) {
    this.configKey = configKey;
  }

  /**
   * @return the key under which a value can be configured, or null if the value is not configured
   */
  public String getConfigKey() {
    return configKey;
  }

  /**
   * @return the value to propose for the database of the given configuration, or null if there is
   *         none
   */
  public String proposeValue(DatabaseConnectionConfiguration configuration) {
    return null;
  }

  /**
   * @param name name of the constant or its config key, any case
   */
  public static Optional<DatabaseCreationParameter> get(String name) {
    for (DatabaseCreationParameter parameter : values()) {
      if (parameter.name().equalsIgnoreCase(name) ||
              (parameter.configKey != null && parameter.configKey.equalsIgnoreCase(name))) {
        return Optional.of(parameter);
      }
    }
    return Optional.empty();
  }
}
