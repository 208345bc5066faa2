/*
 * Copies another source's properties at construction into a case-insensitive sorted map, so later
 * changes to that source are not seen.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.Map;
import java.util.TreeMap;

/**
 * Copies all properties out of PropertySource on construction time.
 */
public final class FrozenPropertySource implements PropertySource {

  private final String name;
  private final Map<String, PropertyValue> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public FrozenPropertySource(PropertySource source) {
    this(source.name(), source);
  }

  /**
   * Keys that differ only in case collapse into one entry, and the one copied last wins.
   */
  public FrozenPropertySource(String name, PropertySource source) {
    this.name = name;
    this.properties.putAll(source.properties());
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Map<String, PropertyValue> properties() {
    return properties;
  }

}
