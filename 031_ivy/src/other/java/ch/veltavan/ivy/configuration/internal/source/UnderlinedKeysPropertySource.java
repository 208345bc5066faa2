/*
 * Wraps a source so that lookups by key also match dotted keys written with underscores.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.Map;

/**
 * Helps to find underlined property keys on a normally dotted keyed source.
 */
public class UnderlinedKeysPropertySource implements PropertySource {

  private final String name;
  private final PropertySource wrapped;

  public UnderlinedKeysPropertySource(String name, PropertySource wrapped) {
    this.name = name;
    this.wrapped = wrapped;
  }

  @Override
  public PropertyValue get(String key) {
    // The exact key is tried first, so it wins over the dotted form.
    var value = wrapped.get(key);
    if (value != null) {
      return value;
    }
    // Every underscore is replaced: "db_host" misses, then "db.host" is found. properties() keeps
    // the original keys.
    return wrapped.get(key.replace("_", "."));
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, PropertyValue> properties() {
    return wrapped.properties();
  }
}
