/*
 * Routes each migrated property by its key prefix and writes it only while no non-default value is
 * set. A key such as "Applications.{app}.[Environment.{env}.]rest" selects an application
 * configuration and is reduced to "rest"; any other key goes to the system configuration
 * unchanged. App configurations are created lazily and cached: in legacy mode one per app,
 * otherwise one per app and environment. The factory methods and the Builder decide which mode
 * applies by which creator they set.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.job.JobLogger;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes migrated properties to the system configuration or to application configurations.
 * <p>
 * Application configurations are handled in these cases.
 * </p>
 * <ul>
 * <li>legacy: {@code app-{appName}.yaml}</li>
 * <li>directory structure: {@code configuration/applications/{appName}/{env}/app.yaml}</li>
 * <li>custom directory structure: {@code {custom-app-directory}/config/app.yaml}</li>
 * </ul>
 */
public class ConfigWriter implements IConfigWriter
{
  private static final String DELIMITER = ".";
  public static final String APP_PREFIX = "Applications.";
  public static final String ENV_PREFIX = "Environment.";

  private final JobLogger log;
  private final IConfiguration systemConfig;
  /**
   * Keyed "{app}#{envName}", e.g. "demo#_Prod", or "demo#" without an environment.
   */
  private final Map<String, IConfiguration> appConfigs;
  /**
   * Keyed by app name only; used in legacy mode.
   */
  private final Map<String, IConfiguration> oldAppConfigs;
  private final LegacyAppConfigCreator oldAppConfigCreator;
  private final AppConfigCreator appConfigCreator;
  /**
   * Maps application name to its custom directory; apps missing here fall back to their folder in
   * the app root directory.
   */
  private final Map<String, Path> legacyLocations;

  public static IConfigWriter createWithLegacyAppConfig(JobLogger log)
  {
    return ConfigWriter.create()
            .log(log)
            .systemConfig(IConfiguration.instance())
            .legacyAppConfigCreator(new LegacyAppConfigCreatorImpl())
            .toConfigWriter();
  }

  public static IConfigWriter create(JobLogger log, Map<String, Path> legacyLocations)
  {
    return ConfigWriter.create()
            .log(log)
            .systemConfig(IConfiguration.instance())
            .appConfigCreator(new AppConfigCreatorImpl(), legacyLocations)
            .toConfigWriter();
  }

  private ConfigWriter(JobLogger log, IConfiguration systemConfig,
          LegacyAppConfigCreator oldAppConfigCreator, AppConfigCreator appConfigCreator,
          Map<String, Path> legacyLocations)
  {
    this.log = log;
    this.systemConfig = systemConfig;
    this.appConfigs = new HashMap<>();
    this.oldAppConfigs = new HashMap<>();
    this.oldAppConfigCreator = oldAppConfigCreator;
    this.legacyLocations = legacyLocations;
    this.appConfigCreator = appConfigCreator;
  }

  @Override
  public void writeIfNotSet(AbstractPropertiesToYamlConverterJob.DbProperty dbProp,
          PropertiesConverter.ConfigProperty newProperty)
  {
    // For example, prefix "Applications.demo." and key "Foo.Bar" make "Applications.demo.Foo.Bar".
    var key = dbProp.configPrefix + newProperty.key;
    writeIfNotSet(key, newProperty.value);
  }

  @Override
  public void writeIfNotSet(String key, Object value)
  {
    // The configuration is chosen from the full key, and the key is then stripped to what that
    // configuration expects.
    var config = getConfiguration(key);

    String newKey = convertKey(key);
    var parsed = ConfigKey.parse(newKey);
    Optional<Property> property = config.getProperty(parsed);

    // The value is written if the property exists only with its default, or if neither the
    // property nor any key below it is set. A property with an explicit value, or a key with
    // nested entries, is left untouched.
    if ((property.isPresent() && property.get().isDefault())
            || (property.isEmpty() && config.getKeys(newKey).isEmpty()))
    {
      try
      {
        log.info("Set " + parsed + " to " + value);
        config.set(parsed, value);
      }
      catch (Exception e)
      {
        // A failing set is logged and ignored, so one bad value does not abort the migration.
        log.error("Ignore config '" + key + "' with value '" + value + "' while migrating.", e);
      }
    }
    else
    {
      log.info("Skip: Config '" + key + "' with value '" + value + "', because is already set: " + property);
    }
  }

  @Override
  public IConfiguration getSystemConfig()
  {
    return systemConfig;
  }

  @Override
  public Path configDir()
  {
    return IFileAccess.instance().config();
  }

  @Override
  public Path appDir()
  {
    // The app directory is read from the system config on every call.
    return Path.of(systemConfig.getOrDefault("Data.AppDirectory"));
  }

  private IConfiguration getConfiguration(String key)
  {
    if (startsWithAppPrefix(key))
    {
      var keyWithoutPrefix = removeAppPrefix(key);
      var appName = firstPart(keyWithoutPrefix);
      var envName = getEnvName(removeFirstPart(keyWithoutPrefix));
      return getAppConfig(appName, envName);
    }
    return systemConfig;
  }

  private IConfiguration getAppConfig(String appName, String envName)
  {
    // A legacy creator takes precedence, and it ignores the environment name.
    if (oldAppConfigCreator != null)
    {
      return oldAppConfigs.computeIfAbsent(appName, key -> oldAppConfigCreator.create(appName));
    }
    return appConfigs.computeIfAbsent(appName + "#" + envName,
            key -> appConfigCreator.create(appName, legacyLocations.get(appName), envName, appDir()));
  }

  private String getEnvName(String keyWithoutPrefix)
  {
    // "Environment.Prod.Foo" gives "_Prod"; any other key gives "", meaning no environment folder.
    String envName = "";
    if (startsWithEnvPrefix(keyWithoutPrefix))
    {
      keyWithoutPrefix = removeEnvPrefix(keyWithoutPrefix);
      envName = "_" + firstPart(keyWithoutPrefix);
    }
    return envName;
  }

  private static String convertKey(String key)
  {
    // "Applications.demo.Environment.Prod.Foo.Bar" becomes "Foo.Bar", "Applications.demo.Foo"
    // becomes "Foo", and other keys stay unchanged. "Applications.demo" alone, having no further
    // dot, becomes "".
    String newKey = key;
    if (startsWithAppPrefix(key))
    {
      var keyWithoutPrefix = removeAppPrefix(newKey);
      keyWithoutPrefix = removeFirstPart(keyWithoutPrefix);

      if (startsWithEnvPrefix(keyWithoutPrefix))
      {
        keyWithoutPrefix = removeEnvPrefix(keyWithoutPrefix);
        keyWithoutPrefix = removeFirstPart(keyWithoutPrefix);
      }
      newKey = keyWithoutPrefix;
    }
    return newKey;
  }

  private String firstPart(String keyWithoutPrefix)
  {
    // With no dot, the whole string is returned.
    return StringUtils.substringBefore(keyWithoutPrefix, DELIMITER);
  }

  private static String removeFirstPart(String keyWithoutPrefix)
  {
    return StringUtils.substringAfter(keyWithoutPrefix, DELIMITER);
  }

  private static boolean startsWithAppPrefix(String key)
  {
    return StringUtils.startsWith(key, APP_PREFIX);
  }

  private static String removeAppPrefix(String key)
  {
    return StringUtils.removeStart(key, APP_PREFIX);
  }

  private static boolean startsWithEnvPrefix(String key)
  {
    return StringUtils.startsWith(key, ENV_PREFIX);
  }

  private static String removeEnvPrefix(String key)
  {
    return StringUtils.removeStart(key, ENV_PREFIX);
  }

  @FunctionalInterface
  public interface LegacyAppConfigCreator
  {
    IConfiguration create(String appName);
  }

  @FunctionalInterface
  public interface AppConfigCreator
  {
    IConfiguration create(String appName, Path customAppDir, String envName, Path appRootDir);
  }

  public static class AppConfigCreatorImpl implements AppConfigCreator
  {
    @Override
    public IConfiguration create(String appName, Path customAppDir, String envName, Path appRootDir)
    {
      // Resolves {config}/applications/{app}/{envName}/app.yaml. An empty envName resolves to
      // nothing extra, giving applications/{app}/app.yaml.
      var appYaml = IFileAccess.instance().getConfigurationFile("applications").toPath()
              .resolve(appName)
              .resolve(envName)
              .resolve("app.yaml");

      // A null custom directory falls back to the app's folder in the app root, i.e.
      // {appRootDir}/{appName}/config/app.yaml.
      if (customAppDir == null)
      {
        customAppDir = appRootDir.resolve(appName);
      }

      // Combines the built-in default app yaml with the custom-directory file and the
      // configuration-folder file.
      return IConfiguration.createApp(appName)
              .defaultSource(DefaultConfigurationFiles.defaultAppYaml())
              .configSource(customAppDir.resolve("config").resolve("app.yaml"))
              .configSource(appYaml)
              .toConfiguration();
    }
  }

  private static class LegacyAppConfigCreatorImpl implements LegacyAppConfigCreator
  {

    @Override
    public IConfiguration create(String appName)
    {
      // The legacy layout keeps one app-{appName}.yaml per app directly in the configuration
      // folder.
      var appYaml = IFileAccess.instance().getConfigurationFile("app-" + appName + ".yaml").toPath();
      return IConfiguration.createApp(appName)
              .defaultSource(DefaultConfigurationFiles.defaultAppYaml())
              .configSource(appYaml)
              .toConfiguration();
    }
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static class Builder
  {
    private JobLogger log;
    private IConfiguration systemConfig;
    private AppConfigCreator appConfigCreator;
    private LegacyAppConfigCreator legacyAppConfigCreator;
    private Map<String, Path> legacyLocations;

    public Builder log(JobLogger log)
    {
      this.log = log;
      return this;
    }

    public Builder systemConfig(IConfiguration systemConfig)
    {
      this.systemConfig = systemConfig;
      return this;
    }

    public Builder appConfigCreator(AppConfigCreator appConfigCreator, Map<String, Path> legacyLocations)
    {
      this.appConfigCreator = appConfigCreator;
      this.legacyLocations = legacyLocations;
      return this;
    }

    public Builder legacyAppConfigCreator(LegacyAppConfigCreator legacyAppConfigCreator)
    {
      this.legacyAppConfigCreator = legacyAppConfigCreator;
      return this;
    }

    /**
     * Nothing is validated: unset fields stay null, and whether legacyAppConfigCreator was set
     * decides the mode.
     */
    public ConfigWriter toConfigWriter()
    {
      return new ConfigWriter(log, systemConfig, legacyAppConfigCreator, appConfigCreator, legacyLocations);
    }
  }
}
