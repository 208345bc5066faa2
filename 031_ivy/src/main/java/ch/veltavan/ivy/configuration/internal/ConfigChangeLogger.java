/*
 * Logs which properties changed between two DefaultAwareConfiguration snapshots, one line per key
 * with old value, new value, source and a restart flag, and caches the new snapshot whenever
 * anything was logged. Logging stays off until enable is called. That call compares the cached
 * last-run configuration with the new one and then keeps the new one as the origin for restart
 * checks. Keys whose restart-required value differs from that origin are tracked for
 * isEngineRestartNeeded. The methods enable, disable, logConfigChanges and isEngineRestartNeeded
 * synchronize on the instance.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ConfigChangeLogger
{
  private static final Logger CONFIG_LOGGER = Logger.getLogger("ch.veltavan.ivy.config");

  public boolean configLogEnabled = false;
  /**
   * Keys currently needing a restart; isRestartRequired adds and removes entries during each
   * logging pass.
   */
  private final Set<LookupKey> engineRestartNeededKeys = new HashSet<>();

  private DefaultAwareConfiguration originConfig;
  private final DefaultAwareConfigCache cache;
  /**
   * The app-aware constructors replace this text, and {0} receives the formatted change lines.
   */
  private String logMessage = "Configuration properties have been changed:{0}";

  public ConfigChangeLogger(String name)
  {
    this.cache = new DefaultAwareConfigCache(name);
  }

  public ConfigChangeLogger(Path configCacheFileProperties)
  {
    this.cache = new DefaultAwareConfigCache(configCacheFileProperties);
  }

  public ConfigChangeLogger(Path configCacheFileProperties, String appName)
  {
    this(configCacheFileProperties);
    logMessage = logMessage(appName);
  }

  public ConfigChangeLogger(String prefix, String appName)
  {
    this(prefix + appName);
    logMessage = logMessage(appName);
  }

  public synchronized void enable(DefaultAwareConfiguration newConfig)
  {
    this.configLogEnabled = true;
    logConfigChanges(cache.getLastRunConfig(), newConfig, true);
    originConfig = newConfig;
  }

  public synchronized void disable()
  {
    this.configLogEnabled = false;
  }

  public synchronized void logConfigChanges(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig,
          boolean first)
  {
    if (!configLogEnabled)
    {
      return;
    }

    // Union of both key sets, deduplicated and sorted case-insensitively by name, e.g. keys B, a,
    // C print as a, B, C.
    List<String> keys = Stream.concat(oldConfig.keys().stream(), newConfig.keys().stream())
            .distinct()
            .map(LookupKey::name)
            .sorted(Comparator.comparing(s -> s, String.CASE_INSENSITIVE_ORDER))
            .toList();

    try (Formatter formatter = new Formatter();)
    {
      for (String key : keys)
      {
        Optional<String> oldConf = oldConfig.get(key);
        // Skipped when the key is absent in old and default in new, or when both Optionals are
        // equal (both absent counts as equal); e.g. old unset and new at its default logs nothing.
        if ((!oldConf.isPresent() && isDefault(newConfig, key)) || oldConf.equals(newConfig.get(key)))
        {
          continue;
        }
        // On the enable pass the cached config is not consulted for the source, so only the new
        // config's source can appear.
        DefaultAwareConfiguration lastLoadedConfig = first ? null : oldConfig;
        String source = getSourceFor(key, lastLoadedConfig, newConfig);
        String value = getPropertyValue(newConfig, key);
        formatter.format("\n    %s: '%s' -> '%s' [%s]%s",
                key,
                getPropertyValue(oldConfig, key),
                value,
                source,
                isRestartRequired(newConfig, key) ? " (Restart required)" : "");
      }
      String logText = formatter.toString();
      // The cache is updated only when at least one line was produced, so an unchanged config
      // keeps the previous cached snapshot.
      if (!StringUtils.isEmpty(logText))
      {
        CONFIG_LOGGER.info(logMessage, logText);
        cache.cache(newConfig);
      }
    }
  }

  private static boolean isDefault(DefaultAwareConfiguration config, String key)
  {
    return property(config, key).map(Property::isDefault).orElse(false);
  }

  private static String getSourceFor(String key, DefaultAwareConfiguration oldConfig,
          DefaultAwareConfiguration newConfig)
  {
    // The new config's source wins; the old config is consulted only if that source is empty.
    String source = getSourceFromConfig(key, newConfig);
    if (StringUtils.isNotEmpty(source))
    {
      return source;
    }
    return getSourceFromConfig(key, oldConfig);
  }

  private static String getSourceFromConfig(String key, DefaultAwareConfiguration fromConfig)
  {
    if (fromConfig == null)
    {
      return "";
    }
    return property(fromConfig, key).map(Property::source).orElse("");
  }

  private static Optional<Property> property(DefaultAwareConfiguration cfg, String key)
  {
    return Optional.ofNullable((cfg.properties().get(LookupKey.of(key))));
  }

  private String getPropertyValue(DefaultAwareConfiguration config, String key)
  {
    Optional<String> value = config.get(key);
    if (value.isEmpty())
    {
      return "";
    }
    // Masking is checked after the emptiness test, so an absent secret prints as empty rather than
    // *****.
    if (config.meta().isHash(key) || config.meta().isPassword(key))
    {
      return "*****";
    }
    // Other values are shortened by StringUtils.abbreviate to at most 100 characters, ending in
    // ... when cut.
    return value.map(v -> StringUtils.abbreviate(v, 100)).orElse("");
  }

  private boolean isRestartRequired(DefaultAwareConfiguration config, String key)
  {
    // originConfig is set by enable only after its first logging pass, so on that first pass it is
    // null and no restart is flagged.
    if (config.meta().get(key).isRestartRequired())
    {
      if (originConfig != null)
      {
        if (!config.get(key).equals(originConfig.get(key)))
        {
          engineRestartNeededKeys.add(LookupKey.of(key));
          return true;
        }
      }
    }
    // Every other outcome clears the key, so reverting a value to its origin drops its pending
    // restart.
    engineRestartNeededKeys.remove(LookupKey.of(key));
    return false;
  }

  synchronized boolean isEngineRestartNeeded()
  {
    return !engineRestartNeededKeys.isEmpty();
  }

  public DefaultAwareConfigCache getLastRunConfig()
  {
    return cache;
  }

  private static String logMessage(String appName)
  {
    // E.g. appName shop yields "Configuration properties have been changed [app: shop]:{0}"; a
    // blank name leaves the app part out.
    var message = new StringBuilder("Configuration properties have been changed");
    if (StringUtils.isNotBlank(appName))
    {
      message.append(" [app: " + appName).append("]");
    }
    return message.append(":{0}").toString();
  }
}
