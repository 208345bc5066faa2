/*
 * Base wrapper that passes lookups, the property map and scannability through to another source.
 * Its name is the wrapped source's name plus a suffix.
 */
package ch.veltavan.ivy.configuration.internal.source;

import java.util.Map;

import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;
import org.apache.tamaya.spisupport.BasePropertySource;

public class WrappedPropertySource extends BasePropertySource implements PropertySource {

  private final PropertySource wrapped;

  public WrappedPropertySource(PropertySource wrapped, String nameSuffix) {
    // Name and ordinal are read once, at construction.
    super(wrapped.getName() + nameSuffix, wrapped.getOrdinal());
    this.wrapped = wrapped;
  }

  @Override
  public PropertyValue get(String key) {
    return wrapped.get(key);
  }

  @Override
  public Map<String, PropertyValue> getProperties() {
    return wrapped.getProperties();
  }

  @Override
  public boolean isScannable() {
    return wrapped.isScannable();
  }
}
