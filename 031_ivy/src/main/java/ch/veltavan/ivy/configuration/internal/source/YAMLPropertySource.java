/*
 * Loads a YAML document from a URL or a supplied stream into a flat, read-only map of property
 * values. The constructor reads the stream once and can pass it through the source migrator first.
 * Nested maps are flattened into dot-joined keys and lists into comma-joined strings; each key
 * then gets the prefix and becomes a LookupKey/PropertyValue pair tagged with the source name. All
 * reading happens during construction, so a read or parse failure is thrown from the constructor
 * as an IvyRuntimeException.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.yaml.impl.YamlSourceMigrator;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;
import ch.veltavan.util.IvyRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

public class YAMLPropertySource implements PropertySource {

  private final URL urlResource;
  private final Map<LookupKey, PropertyValue> values;
  private final boolean isDefault;
  private final String name;
  private final boolean migrate;

  /**
   * Opens the URL itself and never marks the source as default. An IOException from the supplier
   * is wrapped in a RuntimeException, which readConfig then wraps again in an IvyRuntimeException.
   */
  public YAMLPropertySource(String prefix, URL resource, String name, boolean migrate) {
    this(prefix, resource, () -> {
      try {
        return resource.openStream();
      } catch (IOException ex) {
        throw new RuntimeException("could not read " + resource, ex);
      }
    }, false, name, migrate);
  }

  public YAMLPropertySource(String prefix, URL resource, Supplier<InputStream> contentProvider, boolean isDefault, String name, boolean migrate) {
    this.migrate = migrate;
    this.urlResource = Objects.requireNonNull(resource);
    // A null name falls back to the URL's external form, and that name is also stored in every
    // PropertyValue.
    this.name = name == null ? urlResource.toExternalForm() : name;
    var cfg = readConfig(contentProvider, this.urlResource.toExternalForm());
    this.values = new HashMap<>();
    for (var en : cfg.entrySet()) {
      // The prefix is joined with no separator, so it must carry its own trailing dot: prefix
      // "Ivy." and key "a.b" give "Ivy.a.b".
      var prefixedKey = prefix + en.getKey();
      var value = PropertyValue.of(prefixedKey, en.getValue(), this.name );
      values.put(LookupKey.of(prefixedKey), value);
    }
    this.isDefault = isDefault;
  }

  @Override
  public boolean isDefault() {
    return isDefault;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<LookupKey, PropertyValue> properties() {
    return Collections.unmodifiableMap(values);
  }

  private Map<String, String> readConfig(InputStream inputStream) {
    var yaml = new SafeYaml(new FixDataTypeConstructor());
    var map = new HashMap<String, String>();
    // A null result adds nothing, which yields an empty map; a top-level scalar is stored under
    // the empty key.
    final Object config = yaml.load(inputStream);
    mapYamlIntoProperties(config, map);
    return map;
  }

  private Map<String, String> readConfig(Supplier<InputStream> contentProvider, String resource) {
    // Try-with-resources closes the supplier's stream on both the migrating and the plain path,
    // and any failure, including one from the supplier, is wrapped.
    try (var stream = contentProvider.get()) {
      if (migrate) {
        var latest = new YamlSourceMigrator(resource).migrate(stream);
        return readConfig(latest);
      }
      return readConfig(stream);
    } catch (Exception ex) {
      throw new IvyRuntimeException("Failed to read yaml configuration from " + resource, ex);
    }
  }

  @SuppressWarnings("unchecked")
  private void mapYamlIntoProperties(Object o, HashMap<String, String> map) {
    mapYamlIntoProperties("", o, map);
  }

  @SuppressWarnings("unchecked")
  private void mapYamlIntoProperties(String prefix, Object o, HashMap<String, String> map) {
    // Elements go through String.valueOf, so maps or lists nested in a list are not flattened.
    // StringBuilder appends a null element as "null"; for example [a, ~, 3] becomes "a,null,3".
    if (o instanceof List) {
      StringBuilder b = new StringBuilder();
      for (var val : ((List<Object>) o)) {
        b.append(mapValueToString(val));
        b.append(",");
      }
      // Removes the trailing comma, and the guard leaves an empty list as "".
      if (b.length() > 0) {
        b.setLength(b.length() - 1);
      }
      map.put(prefix, b.toString());
    } else if (o instanceof Map) {
      var mapObj = (Map<String, Object>) o;
      for (var en : mapObj.entrySet()) {
        // Top-level keys get no leading dot, so {a: {b: 1}} yields "a.b" = "1".
        String newPrefix = prefix.isEmpty() ? en.getKey() : prefix + "." + en.getKey();
        mapYamlIntoProperties(newPrefix, en.getValue(), map);
      }
    } else if (o != null) {
      map.put(prefix, mapValueToString(o));
    }
  }

  private String mapValueToString(Object val) {
    if (val == null) {
      return null;
    }
    return String.valueOf(val);
  }

  final class FixDataTypeConstructor extends SafeConstructor {

    FixDataTypeConstructor() {
      super(new LoaderOptions());
      // Timestamp scalars keep their source text instead of being built into date objects, so a
      // value such as 2020-01-01 stays exactly as written.
      yamlConstructors.put(Tag.TIMESTAMP, new TimestampConstruct());
    }

    private static final class TimestampConstruct extends AbstractConstruct {
      @Override
      public Object construct(Node node) {
        return ((ScalarNode) node).getValue();
      }
    }
  }

}
