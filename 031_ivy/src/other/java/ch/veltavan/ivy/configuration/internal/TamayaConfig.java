/*
 * Wraps a Tamaya configuration to answer key lookups, typed values, lists and prefix maps, and to
 * describe properties with their winning source, origin source and metadata. Keyed reads go
 * through getConfig, which records the key in a thread-local during the load and falls back to the
 * default configuration when loading throws. A key counts as confidential when it looks like an
 * administrator password hash, when PasswordEncrypter flags it, or when it sits in a static set of
 * password keys.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.converter.TypeLiteralConstants;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultPropertySourceProvider;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.ConfigurationMeta;
import ch.veltavan.ivy.configuration.restricted.PasswordEncrypter;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.ConcurrentHashSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.tamaya.TypeLiteral;
import org.apache.tamaya.spi.ConfigurationContext;
import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;
import org.apache.tamaya.spisupport.DefaultConfigValueEvaluator;
import org.apache.tamaya.spisupport.PropertyFiltering;

/**
 * Ivy engine Tamaya configuration wrapper.
 * 
 */
public class TamayaConfig
{
  private static final Logger LOGGER = Logger.getPackageLogger(TamayaConfig.class);

  private final org.apache.tamaya.Configuration config;
  private final org.apache.tamaya.Configuration defaultConfig;
  private final ConfigurationMeta configurationMeta;
  /**
   * Shared by all instances and stored in lower case, so a key registered through one instance
   * counts as a password everywhere; this class only ever adds entries.
   */
  private static Set<String> passwordKeys = new ConcurrentHashSet<>();
  /**
   * Holds the key being loaded on this thread so that markCurrentKeyAsPassword, called during that
   * load, knows which key to register.
   */
  private static ThreadLocal<String> currentKey = new ThreadLocal<>();

  /**
   * Creates a new tamaya based ivy configuration wrapper.
   * 
   * @param configurationMeta all meta data of all config
   * @param config the specific config
   * @param secretPropertySource secrets if some secret are available
   * @param defaultConfig default config in case of reading fails
   */
  TamayaConfig(ConfigurationMeta configurationMeta, org.apache.tamaya.Configuration config, PropertySource secretPropertySource,
          org.apache.tamaya.Configuration defaultConfig)
  {
    this.configurationMeta = configurationMeta;
    this.config = config;
    if (secretPropertySource != null)
    {
      // Every key of the secret source is registered as a password key, whatever its value.
      secretPropertySource.getProperties().keySet().forEach((k) -> addPasswordKey(k));
    }
    this.defaultConfig = defaultConfig;
  }
  
  private static void addPasswordKey(String key)
  {
    passwordKeys.add(StringUtils.lowerCase(key));
  }

  /**
   * Marks the key that is currently being read as a password
   */
  public static void markCurrentKeyAsPassword()
  {
    String key = currentKey.get();
    // Outside a load no key is set, so the call does nothing.
    if (key != null) {
      addPasswordKey(key);
    }
  }

  public Optional<String> get(String key)
  {
    key = unquote(key);
    return Optional.ofNullable(getConfig(key, realKey -> config.get(realKey), realKey -> defaultConfig.get(realKey)));
  }

  public <T> Optional<T> get(String key, Class<T> type)
  {
    key = unquote(key);
    return Optional
            .ofNullable(getConfig(key, realKey -> config.get(realKey, type), realKey -> defaultConfig.get(realKey, type)));
  }

  public Map<String, String> getMap(String key)
  {
    key = unquote(key);
    // Appending the policy's "#MAP" suffix marks the key as a map key; an absent value yields an
    // empty map.
    key += MapPropertyValueCombinationPolicy.MAP;
    return get(key, TypeLiteralConstants.MAP_STRING_STRING).orElse(Collections.emptyMap());
  }

  public Set<String> getNames(String key, String... subKeys)
  {
    key = unquote(key);
    Set<String> configKeys = getMap(key).keySet();
    return new ConfigNameResolver(configKeys, subKeys).resolve();
  }
  
  private static String unquote(String key)
  {
    if (StringUtils.isBlank(key))
    {
      return key;
    }
    // Removes every single quote, not just the outer ones: "'a'b'" becomes "ab". A blank or null
    // key is returned unchanged.
    return key.replace("\'", "");
  }
  
  boolean isConfidential(String key)
  {
    if (!isHash(key) && !isPassword(key))
    {
      return false;
    }
    return true;
  }

  boolean isPassword(String key)
  {
    // Hashes are confidential but never count as passwords, which keeps HASH and ENCRYPT apart.
    if (isHash(key))
    {
      return false;
    }
    
    if (PasswordEncrypter.isPasswordKey(key))
    {
      return true;
    }
    
    // refresh map of password
    get(key);
    
    // The lookup just before runs with this key as the current key, so anything that calls
    // markCurrentKeyAsPassword during it has registered the key before this check.
    return passwordKeys.contains(StringUtils.lowerCase(key));
  }
  
  private static boolean isHash(String key)
  {
    var lowerCaseKey = StringUtils.defaultString(StringUtils.lowerCase(key));
    // Case is ignored and anything may sit between the two parts, e.g.
    // 'Administrators.admin.Password'. A null key becomes "" and is no hash.
    if (lowerCaseKey.startsWith("administrators") && lowerCaseKey.endsWith("password"))
    {
      return true;
    }
    return false;
  }

  public List<String> getList(String key)
  {
    return get(key, TypeLiteralConstants.LIST).orElse(Collections.emptyList());
  }

  public String getSourceNameOf(String key)
  {
    return getPropertySourceOf(key).map(PropertySource::getName).orElse("");
  }

  private Optional<PropertySource> getPropertySourceOf(String key)
  {
    List<PropertySource> sourceList = getContext().getPropertySources();
    // Walks the sources from last to first, so the source nearest the end of the list that holds
    // the key is returned.
    for (int i = sourceList.size() - 1; i >= 0; i--)
    {
      PropertySource propertySource = sourceList.get(i);
      if (propertySource.get(key) != null)
      {
        return Optional.of(propertySource);
      }
    }
    return Optional.empty();
  }

  private Optional<PropertySource> getPropertyOriginSourceOf(String key)
  {
    List<PropertySource> sourceList = getContext().getPropertySources();
    // Walks the other way from getPropertySourceOf, giving the earliest source that defines the
    // key.
    for (int i = 0; i < sourceList.size(); i++)
    {
      PropertySource propertySource = sourceList.get(i);
      if (propertySource.get(key) != null)
      {
        return Optional.of(propertySource);
      }
    }
    return Optional.empty();
  }

  private <T> Optional<T> get(String key, TypeLiteral<T> type)
  {
    return Optional.ofNullable(
            getConfig(key, realKey -> config.get(realKey, type), realKey -> defaultConfig.get(realKey, type)));
  }

  private <T> T getConfig(String key, Function<String, T> configLoader, Function<String, T> defaultConfigLoader)
  {
    // A null key, for example after unquote(null), yields null without touching the thread-local.
    if (key == null)
    {
      return null;
    }
    try
    {
      currentKey.set(key);
      return configLoader.apply(key);
    }
    catch (Exception ex)
    {
      if (defaultConfig != null)
      {
        LOGGER.warn("Property '" + key + "' has an invalid format. Fallback to default configuration ", ex);
        // The finally block runs after this, so the key stays current during the fallback load as
        // well. An exception from the default config propagates unwrapped.
        return defaultConfigLoader.apply(key);
      }
      throw new IllegalStateException(ex);
    }
    finally
    {
      currentKey.remove();
    }
  }

  /**
   * Transform the configuration into a list of properties.
   * 
   * @return the list
   */
  public List<Property> getPropertyList()
  {
    // Reads the evaluated map directly, without getConfig's fallback or key tracking, and sorts by
    // key case-sensitively.
    return config.getProperties().entrySet().stream()
            .map(entry -> toProperty(entry.getKey(), entry.getValue()))
            .sorted(Comparator.comparing(Property::getKey))
            .collect(Collectors.toList());
  }

  public Optional<Property> getProperty(String key)
  {
    return findFirst(key, getRawProperties()).map(this::resolve);
  }

  static Optional<Map.Entry<String, PropertyValue>> findFirst(String key, Map<String, PropertyValue> props)
  {
    // Case is ignored; when several spellings exist, the first in map order wins, which for
    // getRawProperties is the sorted order.
    return props.entrySet().stream()
            .filter(entry -> entry.getKey().equalsIgnoreCase(key))
            .findFirst();
  }

  public Property resolve(Map.Entry<String, PropertyValue> rawEntry)
  {
    if (rawEntry == null)
    {
      return null;
    }
    // When filtering yields null, no Property is produced and null is returned.
    PropertyValue filtered = applyFilters(rawEntry.getValue());
    if (filtered != null)
    {
      return toProperty(rawEntry.getKey(), filtered.getValue());
    }
    return null;
  }

  private PropertyValue applyFilters(PropertyValue value)
  {
    return PropertyFiltering.applyFilter(value, config.getContext());
  }

  Property toProperty(String key, String value)
  {
    Optional<PropertySource> propertySource = getPropertySourceOf(key);
    String originSource = getPropertyOriginSourceOf(key).map(PropertySource::getName).orElse("");
    String source = propertySource.map(PropertySource::getName).orElse("");
    // A property counts as default only when its winning source is a
    // DefaultPropertySourceProvider.
    Boolean isDefault = propertySource.map(this::providesDefaultValues).orElse(false);
    return new PropertyImpl(key, value, source, originSource, isDefault, getMetadata(key));
  }

  private boolean providesDefaultValues(PropertySource propertySource)
  {
    return propertySource instanceof DefaultPropertySourceProvider;
  }

  public Map<String, String> getProperties()
  {
    return config.getProperties();
  }

  public Set<String> getKeys()
  {
    return getRawProperties().keySet();
  }

  Map<String, PropertyValue> getRawProperties()
  {
    // Sorting into a LinkedHashMap gives a stable key order; the merge function is never hit
    // because the keys already come from a map.
    return new DefaultConfigValueEvaluator().evaluateRawValues(getContext()).entrySet().stream()
            .sorted(Comparator.comparing(Map.Entry::getKey))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
  }

  private ConfigurationContext getContext()
  {
    return config.getContext();
  }

  public Metadata getMetadata(String key)
  {
    Metadata metadata = configurationMeta.get().get(key);
    if (metadata != null)
    {
      return metadata;
    }
    
    // Unknown keys get metadata flagged as missing, with a PASSWORD format when the key is
    // confidential.
    ConfigValueFormat format = evaluteConfigValueFormat(key);
    return Metadata.create().format(format).isMissing(true).toMetadata();
  }
  
  private ConfigValueFormat evaluteConfigValueFormat(String key)
  {
    if (getConfidentialKind(key).isPresent())
    {
      return ConfigValueFormat.PASSWORD;
    }
    return ConfigValueFormat.STRING;
  }

  Optional<PasswordKind> getConfidentialKind(String key)
  {
    // The hash check comes first; isPassword may perform a configuration read to refresh the
    // password keys.
    if (isHash(key))
    {
      return Optional.of(PasswordKind.HASH);
    }
    if (isPassword(key))
    {
      return Optional.of(PasswordKind.ENCRYPT);
    }
    return Optional.empty();
  }
}
