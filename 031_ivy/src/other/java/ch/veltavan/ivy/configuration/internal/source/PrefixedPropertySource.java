/*
 * Exposes a wrapped source with a fixed prefix added to every key, rebuilding the map on each
 * properties() call.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Source wrapper that prefixes all wrapped propertyKeys with the specified prefix.
 */
public final class PrefixedPropertySource implements PropertySource {

  private final String name;
  private final String prefix;
  private final PropertySource source;

  private PrefixedPropertySource(String prefix, PropertySource source) {
    this.name = getName(prefix, source);
    this.prefix = prefix;
    this.source = source;
  }

  /**
   * One trailing dot is dropped for display: prefix "app." on a source named "env" gives "env,
   * with 'app' prefix".
   */
  private static String getName(String prefix, PropertySource source) {
    prefix = StringUtils.removeEnd(prefix, ".");
    return source.name()+", with '"+prefix+"' prefix";
  }

  /**
   * A null or empty prefix returns the source itself, unwrapped.
   */
  public static PropertySource of(String prefix, PropertySource source) {
    if (StringUtils.isEmpty(prefix)) {
      return source;
    }
    return new PrefixedPropertySource(prefix, source);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, PropertyValue> properties() {
    var result = new HashMap<String, PropertyValue>();
    for (var entry : source.properties().entrySet()) {
      // The prefix is joined as given, so "app." and key "port" give "app.port". Each value is
      // rebuilt with this wrapper's name as its source, and a null value stays null.
      var targetKey = this.prefix+entry.getKey();
      var value = entry.getValue();
      var valueOrNull = (value == null) ? null : value.value();
      result.put(targetKey, PropertyValue.of(targetKey, valueOrNull, name()));
    }
    return result;
  }

}
