/*
 * Writes single configuration values during a migration into the target engine's ivy.yaml or into
 * an application's app.yaml, but only when the value is not already set there. Callers fill a
 * Write.Builder and pass it to writeIfNotSet, which picks the system configuration built in the
 * constructor or an app configuration from the appConfigs cache, then reports each set, skip or
 * failure through the MigrationLog. App configurations are cached per writer instance, so values
 * set through one writer are seen by later writes on that same writer. The path helpers derive
 * file locations from the configuration directory.
 */
package ch.veltavan.ivy.engine.migration;

import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.Property;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ConfigWriter {

  private final MigrationLog log;
  /**
   * Keyed by the plain app name for app-level configs, and by "app/env" for environment-specific
   * ones; both kinds share this one map.
   */
  private final Map<String, IConfiguration> appConfigs;
  private final Path configDir;
  private final IConfiguration systemConfig;

  /**
   * Uses the target engine's configuration directory, so every write goes to the new engine and
   * never to the origin.
   */
  public static ConfigWriter create(MigrationLog log, MigrationEngines engines) {
    return new ConfigWriter(log, engines.target().configuration());
  }

  public ConfigWriter(MigrationLog log, Path configDir) {
    this.log = log;
    appConfigs = new HashMap<>();
    this.configDir = configDir;
    // The default ivy.yaml lies under the file in configDir, which lets writeIfNotSet tell a
    // default value from an explicitly set one.
    this.systemConfig = new ConfigurationBuilder()
            .defaultSource(DefaultConfigurationFiles.defaultIvyYaml())
            .configSource(configDir.resolve("ivy.yaml"))
            .toConfiguration();
  }

  public void writeIfNotSet(Write.Builder writeBuilder) {
    var write = writeBuilder.toWrite();
    var target = "ivy.yaml";
    IConfiguration config = systemConfig;
    // Only a non-null app selects an app file; env then chooses between the app-level and the
    // environment-specific app.yaml, and without an app env is ignored.
    if (write.isApp()) {
      config = getAppConfig(write.app(), write.env());
      target = "app.yaml [app=" + write.app() + "]";
    }
    Optional<Property> property = config.getProperty(write.key());
    // Writes in two cases: the property exists but only comes from the defaults, or it is absent
    // and getKeys on its unquoted form finds nothing. Any other case, such as a value already set
    // in the file, is skipped.
    if ((property.isPresent() && property.get().isDefault())
            || (property.isEmpty() && config.getKeys(write.key().unquoted()).isEmpty())) {
      try {
        log.info("Set " + write.key().unquoted() + " to " + write.value() + " in " + target);
        // A failing set is logged as an error and swallowed, so one bad value does not stop the
        // remaining writes of the migration.
        config.set(write.key(), write.value());
      } catch(Exception ex) {
        log.error("Ignore config '" + write.key().unquoted()
          + "' with value '" + write.value()
          + "' while migrating in " + target, ex);
      }
    } else {
      // property prints as an Optional, so an absent key that still has keys under it shows as
      // Optional.empty.
      log.info("Skip: Config '" + write.key().unquoted() + "' with value '" + write.value() + "', because is already set: " + property + " in " + target);
    }
  }

  public IConfiguration systemConfig() {
    return systemConfig;
  }

  public Path configDir() {
    return configDir;
  }

  public Path appDir() {
    // Reads Data.AppDirectory from the system configuration, falling back to the default from the
    // default ivy.yaml.
    return Path.of(systemConfig.getOrDefault("Data.AppDirectory"));
  }

  public Path ivyYaml() {
    return configDir.resolve("ivy.yaml");
  }

  public Path appYaml(String appName) {
    return configDir.resolve("applications").resolve(appName).resolve("app.yaml");
  }

  /**
   * Cached per app name in a plain HashMap without synchronization. Sources are the defaults, then
   * <appDir>/<app>/config/app.yaml, then the config dir file. Resolving "" returns the same path, so
   * this is applications/<app>/app.yaml.
   */
  public IConfiguration getAppConfig(String appName) {
    // computeIfAbsent builds the configuration once per app name and returns that same instance
    // afterwards.
    return appConfigs.computeIfAbsent(appName, key -> {
      var configAppYaml = appYaml(appName, "");
      return IConfiguration.createApp(appName)
              .defaultSource(DefaultConfigurationFiles.defaultAppYaml())
              .configSource(appDir().resolve(appName).resolve("config").resolve("app.yaml"))
              .configSource(configAppYaml)
              .toConfiguration();
    });
  }

  /**
   * The app.yaml of an environment of an app (legacy); without an environment that of the app.
   */
  private IConfiguration getAppConfig(String appName, String envName) {
    // Null or blank env falls back to the app-level configuration and its cache entry under the
    // plain app name.
    if (envName == null || envName.isBlank()) {
      return getAppConfig(appName);
    }
    // Cached under "app/env"; unlike the app-level config, the only sources are the defaults and
    // the environment file in the configuration directory.
    return appConfigs.computeIfAbsent(appName + "/" + envName, key -> IConfiguration.createApp(appName)
            .defaultSource(DefaultConfigurationFiles.defaultAppYaml())
            .configSource(appYaml(appName, envName))
            .toConfiguration());
  }

  /**
   * Legacy config where an environment was present too
   */
  @Deprecated(since="11.4", forRemoval = true)
  public Path appYaml(String appName, String envName) {
    // Example: app "crm" and env "dev" give applications/crm/_dev/app.yaml; an empty env gives
    // applications/crm/app.yaml.
    if (envName != null && !envName.isBlank()) {
      envName = "_"+envName;
    }
    return configDir.resolve("applications").resolve(appName).resolve(envName).resolve("app.yaml");
  }

  /**
   * One pending write; a null app means the write targets ivy.yaml.
   */
  public static record Write(String app, String env, ConfigKey key, Object value) {

    public static Builder create() {
      return new Builder();
    }

    public static class Builder {

      private String app;
      private String env;
      private ConfigKey key;
      private Object value;

      public Builder app(String app) {
        this.app = app;
        return this;
      }

      public Builder env(String env) {
        this.env = env;
        return this;
      }

      /**
       * The string form is turned into a ConfigKey via ConfigKey.create.
       */
      public Builder key(String key) {
        this.key = ConfigKey.create(key);
        return this;
      }

      public Builder key(ConfigKey key) {
        this.key = key;
        return this;
      }

      public Builder value(Object value) {
        this.value = value;
        return this;
      }

      /**
       * Fields never set stay null in the resulting Write.
       */
      public Write toWrite() {
        return new Write(app, env, key, value);
      }
    }

    /**
     * Depends only on app; env alone does not make a write an app write.
     */
    public boolean isApp() {
      if (app != null) {
        return true;
      }
      return false;
    }
  }

}
