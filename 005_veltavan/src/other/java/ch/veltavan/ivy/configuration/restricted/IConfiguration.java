package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.internal.ConfigChangeLogger;
import ch.veltavan.ivy.configuration.internal.SystemConfigurationProvider;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Guice resolves the interface through this provider when no explicit binding exists.
 */
@ProvidedBy(SystemConfigurationProvider.class)
public interface IConfiguration extends IConfigSourceProvider {

  /**
   * get, set, remove and listen convert strings with createRaw, while the typed get and
   * getOrDefault use create. The same text therefore goes through different key conversions.
   */
  default Optional<String> get(String key) {
    return get(ConfigKey.createRaw(key));
  }

  Optional<String> get(ConfigKey key);

  <T> Optional<T> get(ConfigKey key, Class<T> target);

  default <T> Optional<T> get(String key, Class<T> target) {
    return get(ConfigKey.create(key), target);
  }

  default String getOrDefault(String key) {
    return getOrDefault(ConfigKey.create(key));
  }

  String getOrDefault(ConfigKey key);

  <T> T getOrDefault(ConfigKey key, Class<T> target);

  <T> T getOrDefault(String key, Class<T> target);

  Map<String, String> getMap(ConfigKey key);

  List<String> getNames(String key, String... optionalPrefix);

  List<String> getList(ConfigKey key);

  Set<String> getKeys(String prefix);

  List<Property> getProperties(String prefix);

  Optional<Property> getProperty(ConfigKey key);

  Optional<Property> getProperty(String key);

  List<Property> getProperties();

  ConfigurationMetadata metadata();

  default void set(String key, Object value) {
    set(ConfigKey.createRaw(key), value);
  }

  /**
   * Sets (creates or overwrites) a value in the configuration. <br>
   * Only writable configurations are modified, read only files are skipped
   *
   * @param key config key
   * @param value new value
   */
  void set(ConfigKey key, Object value);

  default void remove(String key) {
    remove(ConfigKey.createRaw(key));
  }

  /**
   * Remove a value in the configuration. <br>
   * Only writable configurations are modified, read only files are skipped
   *
   * @param key config key
   */
  void remove(ConfigKey key);

  IConfigBinder bind(String key);

  IConfigBinder listen(ConfigKey key);

  default IConfigBinder listen(String key) {
    return listen(ConfigKey.createRaw(key));
  }

  void unbind(IConfigBindHandle handle);

  /**
   * Reloads all of the configuration files. The changes are published to all the listeners if the
   * parameter is true.
   *
   * @param triggerCallbacks Should the listeners be notified
   */
  void reload(List<ConfigSource> existing, boolean triggerCallbacks);

  /**
   * @return true if a change in the configuration requires ivy engine restart
   */
  boolean isEngineRestartNeeded();

  /**
   * Returns the instance of the central configuration.
   *
   * @return the configuration
   */
  public static IConfiguration instance() {
    // Resolved from the global injector on every call.
    return DiCore.getGlobalInjector().getInstance(IConfiguration.class);
  }

  public static ConfigurationBuilder create() {
    return new ConfigurationBuilder();
  }

  Stream<FileConfigSource> writeables();

  /**
   * Only the system configuration gets the built-in default source.
   */
  public static ConfigurationBuilder createSystem() {
    return create()
        .name("system")
        .prefix("ivy")
        .configChangeLogger("config-cache-ivy")
        .defaultSource(DefaultConfigurationFiles.defaultIvyYaml())
        ;
  }

  /**
   * The app name is inserted unchanged into the dotted prefix. "demo" gives prefix
   * "ivy.Applications.demo" and name "app: demo", and a dot in the name adds a key level.
   */
  public static ConfigurationBuilder createApp(String appName) {
    var configChangeLogger = new ConfigChangeLogger("config-cache-app-", appName);
    return create()
        .name("app: " + appName)
        .prefix("ivy.Applications." + appName)
        .configChangeLogger(configChangeLogger)
        ;
  }

  void startConfigChangeLog();

  void stop();

  void start();

}
