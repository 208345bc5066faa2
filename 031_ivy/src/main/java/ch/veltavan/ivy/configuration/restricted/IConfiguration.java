package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.internal.ConfigChangeLogger;
import ch.veltavan.ivy.configuration.internal.SystemConfigurationProvider;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.ivy.configuration.meta.Metadata;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Guice builds the instance through SystemConfigurationProvider; instance() fetches it from the
 * global injector.
 */
@ProvidedBy(SystemConfigurationProvider.class)
public interface IConfiguration extends IConfigSourceProvider
{
  
  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   * 
   * @param key configuration value to lookup
   * @return value or empty
   */
  default Optional<String> get(String key)
  {
    // The String overloads do not all convert keys the same way: get, set, remove and listen use
    // ConfigKey.createRaw, while typed get, getOrDefault and getList use ConfigKey.create. Keep
    // this split when adding overloads.
    return get(ConfigKey.createRaw(key));
  }

  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   * 
   * @param key configuration value to lookup
   * @return value, or empty if not exists
   */
  Optional<String> get(ConfigKey key);
  
  /**
   * @see #get(String)
   */
  <T> Optional<T> get(ConfigKey key, Class<T> clazz);
  
  /**
   * @see #get(String)
   */
  default <T> Optional<T> get(String key, Class<T> clazz)
  {
    return get(ConfigKey.create(key), clazz);
  }

  default String getOrDefault(String key)
  {
    return getOrDefault(ConfigKey.create(key));
  }

  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   *
   * @param key configuration value to lookup
   * @return value, or (data-type based) default if not exists
   */
  String getOrDefault(ConfigKey key);

  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   * 
   * @param key configuration value to lookup
   * @return retrieves the <code>key</code> and converts it into a typesafe type
   * @throws IllegalArgumentException in the case the parameter type can not be converted
   */
  <T> T getOrDefault(ConfigKey key, Class<T> clazz);
  
  /**
   * @see #getOrDefault(String)
   */
  <T> T getOrDefault(String key, Class<T> clazz);

  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   * 
   * @param key an ivy configuration sub-key
   * @return the new map
   */
  Map<String, String> getMap(String key);

  /**
   * <strong>Highly discouraged</strong>: Newly developed java code should never
   * assume that all hierarchical properties of Ivy are located within a single
   * file.
   * </p>
   * That would mean, that you require all configuration values from our team
   * within <code>ivy.yaml</code> to use them.
   * </p>
   * Is it really true? There might be other implementation options.
   * </p>
   * However you should code against our Properties or our Yaml mapper.
   * 
   * @param key an ivy configuration sub-key
   * @return the resulting new config entries
   */
  Map<String, String> getMap(ConfigKey key);
  
  /**
   * Retrieve a list attribute into an iterable
   * @param prefix the key before the '=' elements
   * @param elementTypeKey the type key
   * @return a list of elements or an empty list
   */
  List<String> getNames(String prefix, String... elementTypeKey);

  /**
   * Converts with ConfigKey.create, unlike get(String), which uses createRaw.
   */
  default List<String> getList(String key)
  {
    return getList(ConfigKey.create(key));
  }

  /**
   * Retrieve a list attribute into an iterable.
   *
   * <p>
   * Below is an example of a list entry:
   * 
   * <pre>
   * <code class="language-java">
   * ivy:
   *   Log:
   *    Directory: /path_to_dir
   *    File:
   *    Files: 10
   *    MaxSize: 128
   *    PerDate: Day
   *    FilePerPid: true
   * </code>
   * </pre>
   *
   * @param key the key of the list to fetch
   * @return a list of elements, or an empty list if not found
   * @throws IllegalArgumentException when the <code>key</code> is ambiguous and may
   *         reference to multiple list properties.
   * @throws IllegalArgumentException when the key references to a leaf entry. Please use
   *         {@link #getMap(String)} to get the resulting map from this 'leaf'.
   */
  List<String> getList(ConfigKey key);

  /**
   * Retrieves all sub-keys of a configuration sub-key
   * 
   * @param key typically a tree branch
   * @return all sub-keys
   */
  Set<String> getKeys(String key);

  /**
   * <strong>Highly discouraged</strong>: Rest API access
   * @param prefix
   * @return config
   */
  List<Property> getProperties(String prefix);
  
  Optional<Property> getProperty(ConfigKey key);

  Optional<Property> getProperty(String key);
  
  List<Property> getProperties();
  
  ConfigurationMetadata metadata();

  default Metadata getMetadata(String key)
  {
    return metadata().get(key);
  }

  /**
   * Uses createRaw, like get(String), so a value written here is looked up with the same key
   * conversion.
   */
  default void set(String key, Object value)
  {
    set(ConfigKey.createRaw(key), value);
  }

  void set(ConfigKey key, Object value);

  default void remove(String key)
  {
    remove(ConfigKey.createRaw(key));
  }

  void remove(ConfigKey key);
  
  /**
   * Takes the key as a String; listen takes a ConfigKey, and its String overload converts with
   * createRaw.
   */
  IConfigBinder bind(String key);

  IConfigBinder listen(ConfigKey key);
  
  default IConfigBinder listen(String key)
  {
    return listen(ConfigKey.createRaw(key));
  }

  void unbind(IConfigBindHandle bindHandle);

  /**
   * The restart flag is passed on with the new sources; isEngineRestartNeeded reports whether a
   * restart is pending.
   */
  void reload(List<ConfigSource> sources, boolean restart);

  boolean isEngineRestartNeeded();

  static IConfiguration instance()
  {
    // Resolves through the global injector on every call; nothing is cached here.
    return DiCore.getGlobalInjector().getInstance(IConfiguration.class);
  }

  static ConfigurationBuilder create()
  {
    return new ConfigurationBuilder();
  }

  /**
   * Only the file sources that can be written to.
   */
  Stream<FileConfigSource> writeables();

  /**
   * Builds the standard system configuration instance of the Engine
   * @return builder to build a system source
   */
  static ConfigurationBuilder createSystem()
  {
    // The system configuration keeps its keys under the prefix "ivy" and takes its defaults from
    // the built-in ivy.yaml.
    return create()
            .name("system")
            .prefix("ivy")
            .configChangeLogger("config-cache-ivy")
            .defaultSource(DefaultConfigurationFiles.defaultIvyYaml());
  }


  static ConfigurationBuilder createApp(String appName)
  {
    // For appName "hr" the prefix is "ivy.Applications.hr" and the name is "app: hr". No default
    // source is set here, unlike the system configuration.
    var configChangeLogger = new ConfigChangeLogger("config-cache-app-", appName);
    return create()
            .name("app: " + appName)
            .prefix("ivy.Applications." + appName)
            .configChangeLogger(configChangeLogger);
  }

  /**
   * start the writes to the config change log - all again to be written entries are flushed as well
   */
  void startConfigChangeLog();
  
  void stop();
  
  void start();

  /**
   * Both keys are ConfigKey, so callers convert String keys first.
   */
  void copy(ConfigKey sourceKey, ConfigKey targetKey);
  
}
