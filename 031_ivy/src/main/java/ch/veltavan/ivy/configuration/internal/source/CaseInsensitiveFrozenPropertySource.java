/*
 * Takes a one-time copy of another property source's properties into a map whose lookups ignore
 * key case. The copy is taken once, when the instance is built, and the time of that copy is kept.
 * The static factory is the only way in. It hands back an instance that is already of this type,
 * so a source is never copied twice.
 */
package ch.veltavan.ivy.configuration.internal.source;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;

public final class CaseInsensitiveFrozenPropertySource implements PropertySource, Serializable {

  private static final long serialVersionUID = -6373137316556444172L;

  /**
   * Ordered by String.CASE_INSENSITIVE_ORDER, so keys that differ only in case collapse into one
   * entry; the value put last during the copy wins.
   */
  private TreeMap<String, PropertyValue> properties;
  private final String name;

  private long frozenAt;

  /**
   * A null source gives an empty map and an empty name rather than failing.
   */
  private CaseInsensitiveFrozenPropertySource(PropertySource propertySource) {
    this.properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    this.frozenAt = System.currentTimeMillis();
    if (propertySource == null) {
      this.name = "";
    } else {
      properties.putAll(propertySource.getProperties());
      this.name = propertySource.getName();
    }
  }

  /**
   * Returns an existing instance as it is, so its frozenAt time and contents stay unchanged.
   */
  public static CaseInsensitiveFrozenPropertySource of(PropertySource propertySource) {
    if (propertySource instanceof CaseInsensitiveFrozenPropertySource) {
      return (CaseInsensitiveFrozenPropertySource) propertySource;
    }

    return new CaseInsensitiveFrozenPropertySource(propertySource);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getOrdinal() {
    return 0;
  }

  public long getFrozenAt() {
    return frozenAt;
  }

  @Override
  public PropertyValue get(String key) {
    return properties.get(key);
  }

  @Override
  public Map<String, PropertyValue> getProperties() {
    return properties;
  }

  @Override
  public boolean isScannable() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CaseInsensitiveFrozenPropertySource)) {
      return false;
    }

    CaseInsensitiveFrozenPropertySource that = (CaseInsensitiveFrozenPropertySource) o;

    // Equality and the hash below depend only on the properties map; name and frozenAt are
    // ignored.
    return properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return 31 * properties.hashCode();
  }

  @Override
  public String toString() {
    return "FrozenPropertySource{" + "name=" + name + ", properties=" + properties + '}';
  }
}
