/*
 * Holds the current configuration as a snapshot built from the registered config sources,
 * environment variables, system properties and, outside Windows, a secrets folder, and answers
 * value reads from that snapshot. Each reload builds a new snapshot, swaps it in, and passes the
 * old and new snapshots to the bound listeners and the change logger. It may also publish a
 * reloaded event. Writes go through set, which picks a writable source, converts the value by its
 * metadata, writes it and reloads. A file watcher on project folder sources triggers a reload when
 * their files change.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.configuration.internal.source.EnvironmentPropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.internal.source.SystemPropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.FolderConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfigBinder;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.ivy.configuration.restricted.WriteableConfigSource;
import ch.veltavan.log.Logger;

import jakarta.inject.Singleton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Singleton
public class Configuration implements IConfiguration {
  public static final Logger LOGGER = Logger.getPackageLogger(Configuration.class);

  private final String prefix;
  private final Path secretsFolder;
  private List<ConfigSource> configSources;
  private final ConfigurationMetadata meta;
  private final ConfigChangeLogger configChangeLogger;
  private final Map<String, ConfigListener> binders = new ConcurrentHashMap<>();
  private final ConfigurationFileWatcher configWatcher;
  private final List<ExpressionResolver> resolvers;
  /**
   * May be null, in which case reloads publish no event.
   */
  private final Supplier<Object> reloadedEventFactory;
  /**
   * Volatile, so readers on other threads see a newly swapped snapshot without taking the lock.
   */
  private volatile DefaultAwareConfiguration config;

  public Configuration(String name, ConfigChangeLogger configChangeLogger, List<ConfigSource> configSources, String prefix,
          ConfigurationMetadata meta, Path secretsFolder, List<ExpressionResolver> resolvers, Supplier<Object> reloadedEventFactory) {
    this.prefix = prefix;
    this.configSources = configSources;
    this.secretsFolder = secretsFolder;
    this.configChangeLogger = configChangeLogger;
    this.meta = meta;
    this.resolvers = resolvers;
    this.reloadedEventFactory = reloadedEventFactory;
    // The snapshot is loaded before the watcher exists. The watcher reads configSources through a
    // supplier, so it sees the sources that reload(List, boolean) puts in later.
    this.load();
    this.configWatcher = new ConfigurationFileWatcher(name, () -> this.configSources, evt -> reload());
  }

  @Override
  public void startConfigChangeLog() {
    configChangeLogger.enable(config);
  }

  @Override
  public void stop() {
    configWatcher.stop();
  }

  @Override
  public void start() {
    // Goes through the full reload, so listeners are notified and the reloaded event is published.
    reload();
  }

  private synchronized void load() {
    config = loadConfig();
  }

  @Override
  public void reload(List<ConfigSource> sources, boolean notifyCluster) {
    this.configSources = sources;
    // The folders of the new project sources are registered for watching before the reload reads
    // them.
    configWatcher.registerProjectFolderConfigSource();
    // notifyCluster only decides whether the reloaded event is published. Listeners and the change
    // logger are notified either way.
    if (notifyCluster) {
      reload();
    }
    else {
      reloadDontNotifyCluster();
    }
  }

  @Override
  public void reload() {
    reload(true);
  }

  /**
   * The body is empty: entering this synchronized method waits until any reload or set running on
   * this instance has released the monitor.
   */
  public synchronized void blockUntilReloaded() {
  }

  public synchronized void reload(boolean notify) {
    reloadDontNotifyCluster(notify);
    // The event is published even when notify is false.
    if (reloadedEventFactory != null) {
      EventBus.instance().publish(reloadedEventFactory.get());
    }
  }

  @Override
  public void reloadDontNotifyCluster() {
    reloadDontNotifyCluster(true);
  }

  /**
   * Synchronized, so it does not run alongside another reload or set. Listeners get the complete
   * old and new snapshots, since config is swapped in one assignment.
   */
  public synchronized void reloadDontNotifyCluster(boolean notify) {
    var oldConfig = config;
    var newConfig = loadConfig();
    this.config = newConfig;

    if (notify) {
      binders.values().forEach(b -> b.notifyChanged(oldConfig, newConfig));
      configChangeLogger.logConfigChanges(oldConfig, newConfig, false);
    }
  }

  private DefaultAwareConfiguration loadConfig() {
    var secretPropertySource = createSecretsPropertySource();
    var ctx = createConfiguration(secretPropertySource);

    // Metadata registration runs on every load, and the secret keys are marked as passwords only
    // after it.
    initMeta();
    var cfg = new DefaultAwareConfiguration(meta, ctx);

    if (secretPropertySource != null) {
      secretPropertySource.properties().keySet().forEach(meta::password);
    }
    return cfg;
  }

  private ConfigurationContext createConfiguration(PropertySource secretPropertySource) {
    // The sources go in this order: config file sources, environment, system properties, secrets.
    // The builder reverses this list, so the secrets source ends up first and the first config
    // source last. The builder also puts its three built-in resolvers ahead of the ones passed
    // here.
    var sources = new ArrayList<PropertySource>(createConfigFilePropertySources());
    sources.add(new EnvironmentPropertySource(prefix));
    sources.add(new SystemPropertySource(prefix));
    if (secretPropertySource != null) {
      sources.add(secretPropertySource);
    }
    return ConfigurationContext.create()
            .sources(sources)
            .resolvers(resolvers)
            .build();
  }

  private List<PropertySource> createConfigFilePropertySources() {
    // Sources whose load returns null add nothing.
    return configSources.stream()
            .map(ConfigSource::load)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  private PropertySource createSecretsPropertySource() {
    // Returns no secrets source on Windows or when the folder is absent, and loadConfig then
    // leaves it out.
    if (SystemUtils.IS_OS_WINDOWS) {
      return null;
    }
    if (!Files.exists(secretsFolder)) {
      return null;
    }
    return FolderConfigSource.create()
            .name("secrets "+ secretsFolder)
            .folder(secretsFolder)
            .readOnly()
            .doNotCutFileExtension()
            .prefix(prefix)
            .toFolderConfigSource()
            .load();
  }

  private void initMeta() {
    // Only default sources feed this temporary context, so the raw properties passed to register
    // come from defaults alone, with no file or environment values.
    var propertySources = configSources.stream()
             .filter(DefaultConfigSource.class::isInstance)
             .map(ConfigSource::load)
             .toList();
    var builder = ConfigurationContext.create().sources(propertySources);
    var defaultConfig = builder.build();
    var p = DefaultAwareConfiguration.loadRawProperties(defaultConfig, k -> {}, null);

    configSources.stream()
      .filter(DefaultConfigSource.class::isInstance)
      .map(DefaultConfigSource.class::cast)
      .forEach(s -> meta.register(s, p));

    // Project folder overrides are applied after every default source is registered.
    configSources.stream()
      .filter(ProjectFolderConfigSource.class::isInstance)
      .map(ProjectFolderConfigSource.class::cast)
      .forEach(meta::override);
  }

  @Override
  public Optional<String> get(ConfigKey key) {
    return config.get(key.unquoted());
  }

  @Override
  public String getOrDefault(ConfigKey key) {
    return get(key.unquoted()).orElse("");
  }

  @Override
  public <T> Optional<T> get(ConfigKey key, Class<T> type) {
    return config.get(key.unquoted(), type);
  }

  @Override
  public <T> T getOrDefault(ConfigKey key, Class<T> type) {
    return getOrDefault(key.unquoted(), type);
  }

  @Override
  public <T> T getOrDefault(String key, Class<T> type) {
    // When a value is missing, the primitive classes get 0, 0L or false, so a caller unboxing into
    // a primitive gets no NullPointerException. Any other type, including Integer.class, gets
    // null.
    return config.get(key, type)
            .orElseGet(() -> {
              if (type == int.class) {
                return (T) Integer.valueOf(0);
              }
              if(type == long.class) {
                return (T) Long.valueOf(0L);
              }
              if(type == boolean.class) {
                return (T) Boolean.FALSE;
              }
              return null;
            });
  }

  @Override
  public Map<String, String> getMap(ConfigKey key) {
    return config.getMap(key.unquoted());
  }

  @Override
  public List<String> getList(ConfigKey key) {
    // A missing list gives an empty list, never null.
    return config.get(key.unquoted(), TypeLiteral.LIST).orElse(Collections.emptyList());
  }

  @Override
  public List<String> getNames(String key, String... subKeys) {
    return config.getNames(key, subKeys);
  }

  @Override
  public Set<String> getKeys(String keyPrefix) {
    var lookupKeyPrefix = LookupKey.of(keyPrefix);
    // Keys match by LookupKey prefix and each one maps to its name. The set drops any names that
    // repeat.
    return config.keys().stream()
            .filter(k -> k.startsWith(lookupKeyPrefix))
            .map(LookupKey::name)
            .collect(Collectors.toSet());
  }

  @Override
  public List<Property> getProperties(String keyPrefix) {
    var lookupKeyPrefix = LookupKey.of(keyPrefix);
    return config.properties().entrySet().stream()
                          .filter(k -> k.getKey().startsWith(lookupKeyPrefix))
                          .map(Map.Entry::getValue)
                          .toList();
  }

  @Override
  public Optional<Property> getProperty(ConfigKey key) {
    API.checkParameterNotNull(key, "key");
    return getProperty(key.unquoted());
  }

  @Override
  public Optional<Property> getProperty(String key) {
    return Optional.ofNullable(config.properties().get(LookupKey.of(key)));
  }

  @Override
  public List<Property> getProperties() {
    return config.properties().values().stream().toList();
  }

  @Override
  public IConfigBinder bind(String key) {
    // computeIfAbsent keeps one entry per key string. If the key is already listened to, its
    // existing entry is returned whatever its kind. bind uses the raw key, while listen uses the
    // unquoted form.
    return binders.computeIfAbsent(key, k -> new ConfigBinder(k, this));
  }

  @Override
  public IConfigBinder listen(ConfigKey key) {
    return binders.computeIfAbsent(key.unquoted(), ConfigListener::new);
  }

  @Override
  public void unbind(IConfigBindHandle handle) {
    // A null handle, or a key with no binder, is ignored.
    if (handle == null) {
      return;
    }
    var binder = binders.get(handle.key());
    if (binder != null) {
      binder.unbind(handle);
    }
  }

  @Override
  public ConfigurationMetadata metadata() {
    return meta;
  }

  @Override
  public synchronized void set(ConfigKey key, Object value) {
    var writeSource = findWritable(key.quoted());
    // With no writable source the call returns without writing or reloading.
    if (writeSource.isEmpty()) {
      return;
    }
    var writable = writeSource.get();
    Optional<Property> property = getProperty(key.quoted());
    // An existing property gives its own key and file extension. A new key uses the quoted key and
    // an empty extension.
    var keyToSet = property.map(Property::key).orElse(key.quoted());
    var fileExtension = property.map(p -> p.metadata().fileExtension()).orElse("");
    Object valueToSet = convertValue(key, value);
    writable.write(keyToSet, valueToSet, fileExtension);
    // The reload takes the same monitor, which the owning thread may re-enter, and it notifies
    // listeners of the written value.
    reload();
  }

  @Override
  public FileConfigSource topSource(String key) {
    // Optional.get throws NoSuchElementException when no writable source exists or the chosen one
    // is not a FileConfigSource.
    return findWritable(key)
            .filter(FileConfigSource.class::isInstance)
            .map(FileConfigSource.class::cast)
            .get();
  }

  @Override
  public Stream<FileConfigSource> writeables() {
    // Unlike findWritable, this keeps the configSources order.
    return configSources.stream()
            .filter(WriteableConfigSource.class::isInstance)
            .map(WriteableConfigSource.class::cast)
            .filter(w -> !w.readOnly())
            .filter(FileConfigSource.class::isInstance)
            .map(FileConfigSource.class::cast);
  }

  private Optional<WriteableConfigSource> findWritable(String key) {
    var writeableConfigSources = configSources.stream()
            .filter(WriteableConfigSource.class::isInstance)
            .map(WriteableConfigSource.class::cast)
            .filter(w -> !w.readOnly())
            .collect(Collectors.toList());
    // Reversed so that the last-listed source wins. With writable file sources [A, B] and neither
    // responsible for the key, B is chosen.
    Collections.reverse(writeableConfigSources);
    var writable = writeableConfigSource(writeableConfigSources, key);
    return Optional.ofNullable(writable);
  }

  /**
   * Fallback order: a source responsible for the key; then, for FILE-format properties, the first
   * folder source; then the first file source; then simply the first source. On an empty list it
   * returns null.
   */
  private WriteableConfigSource writeableConfigSource(List<WriteableConfigSource> sources, String key) {
    var source = sources.stream()
            .filter(c -> c.responsible(key))
            .findAny()
            .orElse(null);
    if (source != null) {
      return source;
    }

    // The FILE format check reads the current snapshot, so it only applies to keys that already
    // exist there.
    var property = getProperty(key);
    if (property.map(p -> p.metadata().format()).orElse(null) == ConfigValueFormat.FILE) {
      var folderSources = sources.stream()
              .filter(FolderConfigSource.class::isInstance)
              .collect(Collectors.toList());
      if (!folderSources.isEmpty()) {
        return folderSources.get(0);
      }
    }
    var fileConfigSources = sources.stream()
            .filter(FileConfigSource.class::isInstance)
            .collect(Collectors.toList());
    if (!fileConfigSources.isEmpty()) {
      return fileConfigSources.get(0);
    }

    return sources.isEmpty() ? null : sources.get(0);
  }

  private Object convertValue(ConfigKey key, Object value) {
    var metadata = meta.get(key.unquoted());

    // A null value, or one whose text equals the default, becomes null (the value remove passes),
    // unless metadata.isMissing() is true. For example, default "8080" with value "8080" writes
    // null.
    if ((value == null || value.toString().equals(metadata.defaultValue())) && !metadata.isMissing()) {
      return null;
    }

    // do not convert actual value
    if (!(value instanceof String)) {
      return value;
    }

    // NUMBER turns "42" into Integer 42. BOOLEAN gives true only for "true" in any case. LIST
    // splits "a, b" into [a, b]. PASSWORD is encrypted only when a confidential kind is known for
    // the key.
    return switch (metadata.format()) {
      case PASSWORD -> meta.getConfidentialKind(key.unquoted())
              .map(kind -> encryptValue(kind, value))
              .orElse(value);
      case NUMBER -> NumberUtils.createNumber(value.toString());
      case BOOLEAN -> Boolean.valueOf(value.toString());
      case LIST -> Stream.of(value.toString().split(","))
              .map(String::trim)
              .toList();
      default -> value;
    };
  }

  private static Object encryptValue(PasswordKind kind, Object value) {
    if (value == null) {
      return null;
    }
    var strValue = Objects.toString(value);
    // Blank strings are returned unchanged, so an empty password is stored without being
    // encrypted.
    if (StringUtils.isBlank(strValue)) {
      return value;
    }
    return kind.convert(strValue);
  }

  @Override
  public void remove(ConfigKey key) {
    set(key, null);
  }

  @Override
  public boolean isEngineRestartNeeded() {
    return configChangeLogger.isEngineRestartNeeded();
  }
}
