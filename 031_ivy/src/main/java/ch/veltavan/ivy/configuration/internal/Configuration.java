/*
 * Builds one layered configuration from the given config sources, environment variables, system
 * properties and, outside Windows, a secrets folder, and keeps it as a volatile snapshot that
 * every read delegates to. Each load rebuilds the whole snapshot through loadConfig, which also
 * refreshes the shared metadata. A reload then notifies bound listeners, logs the changes and
 * publishes a reloaded event. Writes go through set: it picks a writable source, converts the
 * value by its metadata format, writes it and reloads. A file watcher calls reload when a watched
 * project folder changes.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.configuration.internal.source.EnvironmentPropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.internal.source.SystemPropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Singleton
public class Configuration implements IConfiguration
{
  public final static Logger LOGGER = Logger.getPackageLogger(Configuration.class);

  private final String prefix;
  private final Path secretsFolder;
  /**
   * Not final because reload(List, boolean) replaces it. The watcher reads it through a supplier,
   * so it always sees the current list. The list runs from the first-added to the last-added
   * source, and findWritable searches it from the end.
   */
  private List<ConfigSource> sources;
  private final ConfigurationMetadata meta;
  private final ConfigChangeLogger configChangeLogger;
  /**
   * Keyed by the key string. bind and listen share this map, so the first call for a key decides
   * whether a ConfigBinder or a plain ConfigListener is stored for it. bind stores the key as
   * passed, while listen stores the unquoted key.
   */
  private final Map<String, ConfigListener> binders = new ConcurrentHashMap<>();
  private final ConfigurationFileWatcher configWatcher;
  private final List<ExpressionResolver> resolvers;
  private final Supplier<Object> reloadedEventFactory;

  /**
   * Volatile so that lock-free readers see the newest snapshot. It is only assigned inside
   * synchronized methods.
   */
  private volatile DefaultAwareConfiguration config;

  public Configuration(String name, ConfigChangeLogger configChangeLogger,
          List<ConfigSource> sources, String prefix, ConfigurationMetadata meta,
          Path secretsFolder, List<ExpressionResolver> resolvers, Supplier<Object> reloadedEventFactory)
  {
    this.prefix = prefix;
    this.sources = sources;
    this.secretsFolder = secretsFolder;
    this.configChangeLogger = configChangeLogger;
    this.meta = meta;
    this.resolvers = resolvers;
    this.reloadedEventFactory = reloadedEventFactory;
    // load runs before the watcher exists, so config is set before any watch event can reach
    // reload. The constructor notifies no listeners.
    load();
    // The watcher registers no folders here. Folders are registered only by reload(List, boolean).
    configWatcher = new ConfigurationFileWatcher(name, () -> this.sources, evt -> reload());
  }

  @Override
  public void startConfigChangeLog()
  {
    // Passes the current snapshot as the baseline for later change logging.
    configChangeLogger.enable(config);
  }

  @Override
  public void stop()
  {
    configWatcher.stop();
  }

  @Override
  public void start()
  {
    // Unlike the constructor's load, this notifies listeners and publishes the reloaded event.
    reload();
  }

  private synchronized void load()
  {
    config = loadConfig();
  }

  @Override
  public void reload(List<ConfigSource> sources, boolean notifyCluster)
  {
    // The sources are replaced before registration, so the watcher picks up the project folders of
    // the new list.
    this.sources = sources;
    this.configWatcher.registerProjectFolderConfigSource();
    if (notifyCluster)
    {
      reload();
    }
    else
    {
      reloadDontNotifyCluster();
    }
  }

  @Override
  public void reload()
  {
    reload(true);
  }

  public synchronized void blockUntilReloaded()
  {

  }

  /**
   * notify only controls listener notification and change logging. The reloaded event is published
   * whenever a factory was given. The nested call re-enters the same monitor.
   */
  public synchronized void reload(boolean notify)
  {
    reloadDontNotifyCluster(notify);
    if (reloadedEventFactory != null)
    {
      IEventBus.getInstance().publish(reloadedEventFactory.get());
    }
  }

  @Override
  public void reloadDontNotifyCluster()
  {
    reloadDontNotifyCluster(true);
  }

  public synchronized void reloadDontNotifyCluster(boolean notify)
  {
    // The old snapshot is kept so that listeners and the change logger can compare it with the new
    // one.
    var oldConfig = this.config;
    var newConfig = loadConfig();
    this.config = newConfig;
    if (notify)
    {
      // Listeners run while the lock is held.
      binders.values().forEach(l -> l.notifyChanged(oldConfig, newConfig));
      configChangeLogger.logConfigChanges(oldConfig, newConfig, false);
    }
  }

  /**
   * The secrets source is read once so the same instance can serve as a property source and supply
   * the keys marked as passwords. initMeta runs on every load, before the snapshot is built.
   */
  private DefaultAwareConfiguration loadConfig()
  {
    PropertySource secretPropertySource = createSecretsPropertySource();
    ConfigurationContext ctx = createConfiguration(secretPropertySource);
    initMeta();
    DefaultAwareConfiguration cfg = new DefaultAwareConfiguration(meta, ctx);
    if (secretPropertySource != null)
    {
      secretPropertySource.properties().keySet().forEach(k -> meta.password(k));
    }
    return cfg;
  }

  /**
   * The order added is file sources, environment, system properties, then secrets.
   * ConfigurationContext reverses it, so secrets come first and file sources last. The given
   * resolvers follow the builder's three built-in ones.
   */
  private ConfigurationContext createConfiguration(PropertySource secretPropertySource)
  {
    var sources = new ArrayList<>(createConfigFilePropertySources());
    sources.add(createEnvironmentPropertySource());
    sources.add(createSystemPropertySource());
    if (secretPropertySource != null)
    {
      sources.add(secretPropertySource);
    }
    var builder =
            ConfigurationContext.create()
                    .sources(sources);
    for (var r : resolvers)
    {
      builder.resolver(r);
    }
    return builder.build();
  }

  /**
   * A source whose load returns null is dropped.
   */
  private List<PropertySource> createConfigFilePropertySources()
  {
    return sources.stream()
            .map(ConfigSource::load)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
  }

  private PropertySource createEnvironmentPropertySource()
  {
    return new EnvironmentPropertySource(prefix);
  }

  private PropertySource createSystemPropertySource()
  {
    return new SystemPropertySource(prefix);
  }

  /**
   * Returns null on Windows or when the folder does not exist, and callers skip null. Otherwise
   * the folder is read as a read-only source with the same prefix, and file extensions are kept in
   * key names.
   */
  private PropertySource createSecretsPropertySource()
  {
    if (SystemUtils.IS_OS_WINDOWS)
    {
      return null;
    }
    if (!Files.exists(secretsFolder))
    {
      return null;
    }

    return FolderConfigSource.create()
            .name("secrets " + secretsFolder)
            .folder(secretsFolder)
            .readOnly()
            .doNotCutFileExtension()
            .prefix(prefix)
            .toFolderConfigSource()
            .load();
  }

  /**
   * Builds a separate context from only the DefaultConfigSources to get their raw properties. It
   * registers each default source with those properties, then lets each ProjectFolderConfigSource
   * override the metadata.
   */
  private void initMeta()
  {
    var propertySources = sources.stream()
            .filter(DefaultConfigSource.class::isInstance)
            .map(ConfigSource::load)
            .toList();
    var builder = ConfigurationContext.create().sources(propertySources);
    var defaultConfig = builder.build();
    var p = DefaultAwareConfiguration.loadRawProperties(defaultConfig, s -> {
    }, null);
    sources.stream().filter(DefaultConfigSource.class::isInstance)
            .map(DefaultConfigSource.class::cast)
            .forEach(s -> meta.register(s, p));
    sources.stream().filter(ProjectFolderConfigSource.class::isInstance)
            .map(ProjectFolderConfigSource.class::cast)
            .forEach(s -> meta.override(s));
  }

  @Override
  public Optional<String> get(ConfigKey key)
  {
    return config.get(key.unquoted());
  }

  @Override
  public String getOrDefault(ConfigKey key)
  {
    return get(key.unquoted()).orElse("");
  }

  @Override
  public <T> Optional<T> get(ConfigKey key, Class<T> type)
  {
    return config.get(key.unquoted(), type);
  }

  @Override
  public <T> T getOrDefault(ConfigKey key, Class<T> type)
  {
    return getOrDefault(key.unquoted(), type);
  }

  @Override
  public <T> T getOrDefault(String key, Class<T> type)
  {
    // This applies only when no value is found. The primitive classes get zero values, for example
    // int.class gives 0 and boolean.class gives false. Any other type, including Integer.class,
    // gives null.
    return config.get(key, type).orElseGet(() -> {
      if (type == int.class)
      {
        return (T) (Integer) 0;
      }
      if (type == long.class)
      {
        return (T) (Long) 0l;
      }
      if (type == boolean.class)
      {
        return (T) (Boolean) false;
      }
      return null;
    });
  }

  @Override
  public Map<String, String> getMap(String key)
  {
    return config.getMap(key);
  }

  @Override
  public Map<String, String> getMap(ConfigKey key)
  {
    return config.getMap(key.unquoted());
  }

  @Override
  public List<String> getList(ConfigKey key)
  {
    // An absent key gives an empty list, not null.
    return config.get(key.unquoted(), TypeLiteral.LIST).orElse(Collections.emptyList());
  }

  @Override
  public List<String> getNames(String key, String... subKeys)
  {
    return config.getNames(key, subKeys);
  }

  @Override
  public Set<String> getKeys(String keyPrefix)
  {
    // Keys are matched by LookupKey prefix and returned as names in a set, so duplicate names
    // collapse.
    var lookupKeyPrefix = LookupKey.of(keyPrefix);
    return config.keys().stream()
            .filter(k -> k.startsWith(lookupKeyPrefix))
            .map(LookupKey::name)
            .collect(Collectors.toSet());
  }

  @Override
  public List<Property> getProperties(String keyPrefix)
  {
    var lookupKeyPrefix = LookupKey.of(keyPrefix);
    return config.properties().entrySet().stream()
            .filter(k -> k.getKey().startsWith(lookupKeyPrefix))
            .map(Map.Entry::getValue)
            .toList();
  }

  @Override
  public Optional<Property> getProperty(ConfigKey key)
  {
    API.checkParameterNotNull(key, "key");
    return getProperty(key.unquoted());
  }

  @Override
  public Optional<Property> getProperty(String key)
  {
    // An unknown key gives an empty Optional.
    return Optional.ofNullable(config.properties().get(LookupKey.of(key)));
  }

  @Override
  public List<Property> getProperties()
  {
    return config.properties().values().stream().toList();
  }

  @Override
  public IConfigBinder bind(String key)
  {
    return binders.computeIfAbsent(key, k -> new ConfigBinder(k, this));
  }

  @Override
  public IConfigBinder listen(ConfigKey key)
  {
    return binders.computeIfAbsent(key.unquoted(), ConfigListener::new);
  }

  @Override
  public void unbind(IConfigBindHandle handle)
  {
    // A null handle or a key with no binder is ignored.
    if (handle == null)
    {
      return;
    }
    var binder = binders.get(handle.key());
    if (binder == null)
    {
      return;
    }
    binder.unbind(handle);
  }

  @Override
  public ConfigurationMetadata metadata()
  {
    return meta;
  }

  /**
   * If no writable source is found, it returns silently: nothing is written and there is no
   * reload. An existing property supplies its own key spelling and file extension. Otherwise the
   * quoted key and an empty extension are used. Every successful write triggers a full reload with
   * notification.
   */
  @Override
  public synchronized void set(ConfigKey key, Object value)
  {
    Optional<WriteableConfigSource> p = findWritable(key.quoted());
    if (p.isEmpty())
    {
      return;
    }
    WriteableConfigSource writable = p.get();
    var property = getProperty(key.quoted());
    var keyToSet = property.map(Property::key).orElse(key.quoted());
    var fileExtension = property.map(pr -> pr.metadata().fileExtension()).orElse("");
    Object valueToSet = convertValue(key, value);
    writable.write(keyToSet, valueToSet, fileExtension);
    reload();
  }

  @Override
  public FileConfigSource topSource(String key)
  {
    // Optional.get throws NoSuchElementException when the chosen writable source is not a
    // FileConfigSource or none exists.
    return findWritable(key)
            .filter(FileConfigSource.class::isInstance).map(FileConfigSource.class::cast).get();
  }

  @Override
  public Stream<FileConfigSource> writeables()
  {
    // Unlike findWritable, this keeps the sources in list order.
    return
            sources.stream()
                    .filter(WriteableConfigSource.class::isInstance).map(WriteableConfigSource.class::cast)
                    .filter(w -> !w.readOnly())
                    .filter(FileConfigSource.class::isInstance).map(FileConfigSource.class::cast);
  }

  private Optional<WriteableConfigSource> findWritable(String key)
  {
    List<WriteableConfigSource> writeableConfigSources = sources.stream()
            .filter(WriteableConfigSource.class::isInstance).map(WriteableConfigSource.class::cast)
            .filter(w -> !w.readOnly())
            .collect(Collectors.toList());
    // Reversing lets the first-folder, first-file and first-other fallbacks pick from the end of
    // the source list.
    Collections.reverse(writeableConfigSources);
    var p = writeableConfigSource(writeableConfigSources, key);
    return Optional.ofNullable(p);
  }

  /**
   * Fallback order: a responsible source, then for FILE-format values the first folder source,
   * then the first file source, then any source. With an empty list it returns null.
   */
  private WriteableConfigSource writeableConfigSource(List<WriteableConfigSource> sources, String key)
  {
    WriteableConfigSource p = sources.stream()
            .filter(c -> c.responsible(key)).findAny()
            .orElse(null);
    if (p != null)
    {
      return p;
    }

    var property = getProperty(key);
    // Only values whose metadata format is FILE prefer a folder source. A key with no property
    // skips this step.
    if (property.map(pr -> pr.metadata().format()).orElse(null) == ConfigValueFormat.FILE)
    {
      var folderSources = sources.stream().filter(FolderConfigSource.class::isInstance).collect(Collectors.toList());
      if (!folderSources.isEmpty())
      {
        return folderSources.get(0); // first folder
      }
    }
    var fileConfigSources = sources.stream().filter(FileConfigSource.class::isInstance).collect(Collectors.toList());
    if (!fileConfigSources.isEmpty())
    {
      return fileConfigSources.get(0); // first file
    }
    return sources.isEmpty() ? null : sources.get(0); // first other
  }

  private Object convertValue(ConfigKey key, Object value)
  {
    var metadata = meta.get(key.unquoted());
    // Null, or a string equal to the default, becomes null, but only when metadata exists for the
    // key. For example, with default "8080", writing "8080" writes null. For a missing key the
    // value is kept.
    if ((value == null || value.toString().equals(metadata.defaultValue()))
            && !metadata.isMissing())
    {
      return null;
    }

    // Non-string values such as an Integer 5 pass through without format conversion.
    if (!(value instanceof String))
    {
      return value;
    }

    return switch (metadata.format())
    {
      // For example, "42" becomes Integer 42. Boolean.valueOf turns anything other than "true", in
      // any case, into false. A password is encrypted only when a confidential kind is known for
      // the key.
      case NUMBER -> NumberUtils.createNumber(value.toString());
      case BOOLEAN -> Boolean.valueOf(value.toString());
      case PASSWORD -> meta.getConfidentialKind(key.unquoted())
              .map(kind -> encryptValue(kind, value))
              .orElse(value);
      default -> value;
    };
  }

  private static Object encryptValue(PasswordKind kind, Object value)
  {
    if (value == null)
    {
      return null;
    }
    String strValue = Objects.toString(value);
    // Blank passwords are returned unchanged rather than converted.
    if (StringUtils.isBlank(strValue))
    {
      return value;
    }
    return kind.convert(strValue);
  }

  /**
   * Delegates to set with null, which convertValue passes on as a null write.
   */
  @Override
  public void remove(ConfigKey key)
  {
    set(key, null);
  }

  @Override
  public boolean isEngineRestartNeeded()
  {
    return this.configChangeLogger.isEngineRestartNeeded();
  }

  @Override
  public void copy(ConfigKey oldKey, ConfigKey newKey)
  {
    // Each entry under the old key is written below the new key through set. Since each set
    // reloads, copying three entries reloads three times.
    Map<String, String> map = getMap(oldKey.unquoted());
    for (var entry : map.entrySet())
    {
      var key = entry.getKey();
      var value = entry.getValue();
      set(newKey.append(key), value);
    }
  }
}
