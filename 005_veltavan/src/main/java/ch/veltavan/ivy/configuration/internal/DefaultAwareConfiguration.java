/*
 * Merges the property sources of a configuration context into one sorted map of resolved
 * properties, built once in the constructor, and answers string, typed, prefix-map and name
 * lookups over it. loadRawProperties first merges the raw strings per key, then resolves the
 * expressions in each one and attaches metadata; keys whose resolution reports a password are
 * passed to the marker. Lookups strip single quotes from the key, read the stored value and
 * convert it. The metadata default is used only when that read or conversion throws, so an absent
 * key gives an empty Optional.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.converter.PropertyConverter;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.ivy.configuration.resolver.impl.ExpressionEvaluator;
import ch.veltavan.ivy.configuration.restricted.Property;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

public class DefaultAwareConfiguration {

  /**
   * Merged, still unresolved entry for one key: raw is the text before expression resolution,
   * source is the source whose value was kept, originSource is the one recorded first, and
   * defaultSource tells whether the kept source is a default one.
   */
  public record RawProperty(
          String key,
          String raw,
          String source,
          String originSource,
          boolean defaultSource) {
  }

  private static final Logger LOGGER = Logger.getPackageLogger(DefaultAwareConfiguration.class);
  private final ConfigurationMetadata meta;
  /**
   * Sorted by LookupKey so getMap can take a key range with subMap; properties() returns this same
   * map.
   */
  private final TreeMap<LookupKey, Property> properties;

  DefaultAwareConfiguration(ConfigurationMetadata meta, ConfigurationContext ctx) {
    this.meta = meta;
    properties = loadRawProperties(ctx, this.meta::password, meta);
  }

  public Map<LookupKey, Property> properties() {
    return properties;
  }

  public Set<LookupKey> keys() {
    return properties.keySet();
  }

  public static TreeMap<LookupKey, Property> loadRawProperties(
          ConfigurationContext ctx,
          Consumer<LookupKey> passwordMarker,
          ConfigurationMetadata meta) {
    HashMap<LookupKey, String> originSources = new HashMap<>();
    HashMap<LookupKey, RawProperty> rawProps = new HashMap<>();
    // later sources overwrite earlier ones; the first source defining a key is its origin
    for (PropertySource source : ctx.sources().reversed()) {
      for (Map.Entry<LookupKey, PropertyValue> entry : source.properties().entrySet()) {
        // putIfAbsent keeps the first name met in this reversed walk, while rawProps is
        // overwritten each time, so the raw value kept comes from the last source walked.
        originSources.putIfAbsent(entry.getKey(), source.name());
        RawProperty p = new RawProperty(
                entry.getKey().name(),
                entry.getValue().value(),
                source.name(),
                originSources.get(entry.getKey()),
                source.isDefault());
        rawProps.put(entry.getKey(), p);
      }
    }
    // Built only after merging, so its context holds the final raw entry of every key rather than
    // a partial map.
    ExpressionEvaluator evaluator = new ExpressionEvaluator(new ResolverContext(rawProps), ctx.resolvers());

    TreeMap<LookupKey, Property> props = new TreeMap<>();
    for (Map.Entry<LookupKey, RawProperty> entry : rawProps.entrySet()) {
      RawProperty rawProperty = entry.getValue();
      ExpressionResolver.Result result = evaluator.resolve(rawProperty.raw());
      // Any resolver that reports a password while resolving this value marks the whole key
      // through passwordMarker.
      if (result.password()) {
        passwordMarker.accept(entry.getKey());
      }
      // Metadata is optional here; without it every property gets null metadata.
      Metadata m = meta == null ? null : meta.get(rawProperty.key());
      PropertyImpl p = new PropertyImpl(
              rawProperty.key(),
              result.value(),
              rawProperty.raw(),
              rawProperty.source(),
              rawProperty.originSource(),
              rawProperty.defaultSource,
              m);
      props.put(entry.getKey(), p);
    }
    return props;
  }

  public ConfigurationMetadata meta() {
    return meta;
  }
  
  private <T> T getInternal(String key, Class<T> type) {
    return getInternal(key, TypeLiteral.of(type));
  }

  private <T> T getInternal(String key, TypeLiteral<T> type) {
    String value = getInternal(key);
    return load(value, type);
  }

  private String getInternal(String key) {
    Property p = properties.get(LookupKey.of(key));
    if (p == null) {
      return null;
    }
    return p.value();
  }

  /**
   * Null stays null and String targets are returned unconverted. A missing converter or a null
   * conversion result throws, which getConfig turns into a fallback to the default.
   */
  private static <T> T load(String value, TypeLiteral<T> type) {
    if (value == null) {
      return null;
    }

    if (TypeLiteral.STRING.equals(type)) {
      return (T) value;
    }

    PropertyConverter<T> converter = PropertyConverter.converter(type);
    if (converter == null) {
      throw new RuntimeException("No converter found for " + type);
    }
    T newValue = converter.convert(value);

    if (newValue == null) {
      throw new RuntimeException("Could not convert value " + value + " to type " + type);
    }

    return newValue;
  }

  public Optional<String> get(String key) {
    key = unquote(key);
    return Optional.ofNullable(getConfig(key, this::getInternal, meta::defaultValue));
  }

  private <T> T defaultValue(String key, Class<T> type) {
    return defaultValue(key, TypeLiteral.of(type));
  }

  private <T> T defaultValue(String key, TypeLiteral<T> type) {
    String val = this.meta.defaultValue(key);
    return load(val, type);
  }

  public <T> Optional<T> get(String key, Class<T> type) {
    key = unquote(key);
    return Optional.ofNullable(
            getConfig(key, realKey -> getInternal(realKey, type), realKey -> defaultValue(realKey, type)));
  }

  public Map<String, String> getMap(String key) {
    LookupKey lookupKey = LookupKey.of(key);
    HashMap<String, String> map = new HashMap<>();
    // everything with prefix
    SortedMap<LookupKey, Property> subMap = properties.subMap(lookupKey, LookupKey.of(lookupKey.id() + "47"));
    // The range runs from the key itself up to a bound derived from its id. The key's own entry is
    // skipped, and each name loses the prefix plus one separator character, so for key "a.b" the
    // entry "a.b.c" is stored as "c".
    for (Map.Entry<LookupKey, Property> entry : subMap.entrySet()) {
      if (!entry.getKey().equals(lookupKey)) {
        String keyWithoutPrefix = entry.getKey().name().substring(key.length() + 1, entry.getKey().name().length());
        map.put(keyWithoutPrefix, entry.getValue().value());
      }
    }
    return map;
  }

  public List<String> getNames(String key, String... subKeys) {
    key = unquote(key);
    Set<String> keys = this.getMap(key).keySet();
    return new ConfigNameResolver(keys, subKeys).resolve();
  }

  /**
   * Removes every single quote, so "'a.b'" becomes "a.b"; null and blank keys are returned
   * unchanged.
   */
  private static String unquote(String key) {
    if (StringUtils.isBlank(key)) {
      return key;
    }
    return key.replace("'", "");
  }

  public <T> Optional<T> get(String key, TypeLiteral<T> type) {
    key = unquote(key);
    return Optional.ofNullable(
            getConfig(key, realKey -> getInternal(realKey, type), realKey -> defaultValue(realKey, type)));
  }

  /**
   * A null key gives null. Only an exception from configLoader leads to the default loader, and an
   * exception thrown by the default loader itself is not caught here.
   */
  private <T> T getConfig(String key, Function<String, T> configLoader, Function<String, T> defaultConfigLoader) {
    if (key == null) {
      return null;
    }
    try {
      return configLoader.apply(key);
    } catch (Exception ex) {
      LOGGER.warn("Property '" + key + "' has an invalid format. Fallback to default configuration ", ex);
      return defaultConfigLoader.apply(key);
    }
  }
}
