/*
 * Logs the property differences between two configurations as one info message and tracks which
 * restart-requiring keys differ from a baseline. Logging happens only after enable. enable logs
 * the diff from the cached last-run configuration, then stores the new configuration as
 * originConfig, the baseline for restart checks. After a non-empty log the new configuration is
 * written to the cache, so a later comparison starts from it. Public methods that touch shared
 * state are synchronized on this instance.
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

/**
 * Logs changes of the current {@link Configuration}
 */
public class ConfigChangeLogger
{
	private static final Logger CONFIG_LOGGER = Logger.getLogger("ch.veltavan.ivy.config");

	/**
	 * Checked at the start of logConfigChanges; set by enable and cleared by disable.
	 */
	public boolean configLogEnabled = false;
	/**
	 * Holds the restart-required keys whose current value differs from originConfig. It is updated
	 * only for keys that appear in a logged change.
	 */
	private final Set<LookupKey> engineRestartNeededKeys = new HashSet<>();
	private DefaultAwareConfiguration originConfig;
	private final DefaultAwareConfigCache cache;
	/**
	 * {0} receives the formatted change lines.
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
	  this.logMessage = logMessage(appName);
	}

  public ConfigChangeLogger(String prefix, String appName)
  {
    // The cache name is prefix and app name joined with no separator.
    this(prefix + appName);
    this.logMessage = logMessage(appName);
  }

	public synchronized void enable(DefaultAwareConfiguration newConfig)
	{
		this.configLogEnabled = true;
		// This runs before originConfig is assigned, so on the first enable no key can be flagged
		// as needing a restart.
		logConfigChanges(this.cache.getLastRunConfig(), newConfig, true);
		this.originConfig = newConfig;
	}

	public synchronized void disable()
	{
		this.configLogEnabled = false;
	}

	public synchronized void logConfigChanges(DefaultAwareConfiguration oldConfig, DefaultAwareConfiguration newConfig, boolean first)
	{
		if (!this.configLogEnabled)
		{
			return;
		}
		// Takes the union of both key sets, removes duplicates and sorts case-insensitively, so
		// "b" and "A" become "A", "b".
		List<String> keys = Stream.concat(oldConfig.keys().stream(), newConfig.keys().stream())
            .distinct()
            .map(LookupKey::name)
		    .sorted(Comparator.comparing(s -> s, String.CASE_INSENSITIVE_ORDER))
		    .toList();
		try(Formatter formatter = new Formatter())
		{
		  for (var key : keys)
		  {
		    var oldConf = oldConfig.get(key);
		    // Keys absent before that now hold only their default value are not reported as
		    // changes.
		    if (!oldConf.isPresent() && isDefault(newConfig, key))
		    {
		      continue;
		    }
		    // Compares Optionals, so a value that appears or disappears counts as a change.
		    if (!oldConf.equals(newConfig.get(key)))
		    {
		      // On the first call the old configuration is the cache, so the source is taken from
		      // the new configuration only.
		      var lastLoadedConfig = first ? null : oldConfig;
		      String source = getSourceFor(key, lastLoadedConfig, newConfig);
		      String value = getPropertyValue(newConfig, key);
		      // Each line reads, for example, "a.b: 'x' -> 'y' [src]", with " (Restart required)"
		      // appended when flagged.
		      formatter.format("\n    %s: '%s' -> '%s' [%s]%s", key, getPropertyValue(oldConfig, key), value,
					source, isRestartRequired(newConfig, key) ? " (Restart required)" : "");
		    }
		  }
		  String logText = formatter.toString();
		  // If nothing changed, nothing is logged and the cache keeps its previous content.
		  if (!StringUtils.isEmpty(logText))
		  {
		    CONFIG_LOGGER.info(this.logMessage, logText);
		    this.cache.cache(newConfig);
		  }
		}
	}
	
	private static boolean isDefault(DefaultAwareConfiguration config, String key)
	{
	  return property(config, key)
	          .map(Property::isDefault)
	          .orElse(false);
	}

	private static String getSourceFor(String key, DefaultAwareConfiguration oldConfig,
	        DefaultAwareConfiguration newConfig)
	{
		// Prefers the source from the new configuration and falls back to the old one when that is
		// empty.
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
    return property(fromConfig, key)
            .map(Property::source)
      			.orElse("");
	}

  private static Optional<Property> property(DefaultAwareConfiguration cfg, String key)
  {
    return Optional.ofNullable(cfg.properties().get(LookupKey.of(key)));
  }

	private String getPropertyValue(DefaultAwareConfiguration config, String key)
	{
		var value = config.get(key);
		// An absent value prints as "". Hash and password values are masked. Other values are cut
		// to 100 characters, so a 150-character value prints as 97 characters plus "...".
		if (value.isEmpty())
		{
			return "";
		}
		if (config.meta().isHash(key) || config.meta().isPassword(key))
		{
			return "*****";
		}
		return value
		        .map(v -> StringUtils.abbreviate(v, 100))
		        .orElse("");
	}

	@SuppressWarnings("deprecation")
	private boolean isRestartRequired(DefaultAwareConfiguration config, String key)
	{
		// Flags the key only when its metadata requires a restart and its value differs from the
		// baseline set by enable.
		if (config.meta().get(key).isRestartRequired() && this.originConfig != null)
		{
			if (!config.get(key).equals(this.originConfig.get(key)))
			{
				this.engineRestartNeededKeys.add(LookupKey.of(key));
				return true;
			}
		}
		// Reverting a key to its baseline value clears it from the set.
		this.engineRestartNeededKeys.remove(LookupKey.of(key));
		return false;
	}

	synchronized boolean isEngineRestartNeeded()
	{
		// True while at least one logged key still differs from originConfig and requires a
		// restart.
		return !this.engineRestartNeededKeys.isEmpty();
	}

	public DefaultAwareConfigCache getLastRunConfig()
	{
		return this.cache;
	}

	private static String logMessage(String appName)
	{
	  // For example, app "shop" gives "Configuration properties have been changed [app:
	  // shop]:{0}", while a blank name leaves out the bracket.
	  StringBuilder message = new StringBuilder("Configuration properties have been changed");
	  if (StringUtils.isNotBlank(appName))
	  {
	    message.append(" [app: " + appName).append("]");
	  }
	  return message.append(":{0}").toString();
	}

}
