/*
 * Wraps a property source so that it reports a different name. Ordinal, lookups, the property map
 * and scannability are all passed straight to the wrapped source.
 */
package ch.veltavan.ivy.configuration.internal.source;

import java.util.Map;

import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;

public final class NamedPropertySource implements PropertySource {

  private final PropertySource propertySource;
  private final String name;

  /**
   * Neither argument is checked for null, so a null source only fails on the first delegated call.
   */
  private NamedPropertySource(PropertySource propertySource, String name) {
    this.propertySource = propertySource;
    this.name = name;
  }

  public static NamedPropertySource of(PropertySource propertySource, String name) {
    return new NamedPropertySource(propertySource, name);
  }

  @Override
  public int getOrdinal() {
    return this.propertySource.getOrdinal();
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public PropertyValue get(String key) {
    return this.propertySource.get(key);
  }

  @Override
  public Map<String, PropertyValue> getProperties() {
    return this.propertySource.getProperties();
  }

  @Override
  public boolean isScannable() {
    return this.propertySource.isScannable();
  }
}
