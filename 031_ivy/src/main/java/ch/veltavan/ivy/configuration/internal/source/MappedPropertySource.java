/*
 * Presents another property source under rewritten keys, where a KeyMapper decides each new key. A
 * null result from the mapper drops that property. Subclasses supply the mapping and a descriptive
 * name, while the ordinal and scannability come from the wrapped source.
 */
package ch.veltavan.ivy.configuration.internal.source;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.tamaya.functions.KeyMapper;
import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;
import org.apache.tamaya.spisupport.BasePropertySource;

class MappedPropertySource extends BasePropertySource implements PropertySource {
  private final KeyMapper keyMapper;
  private final PropertySource propertySource;

  public MappedPropertySource(PropertySource propertySource, KeyMapper keyMapper) {
    this(propertySource.getName() + "[mapped]", propertySource, keyMapper);
  }

  protected MappedPropertySource(String name, PropertySource propertySource, KeyMapper keyMapper) {
    // The ordinal is copied once here, so later changes in the wrapped source's ordinal are not
    // seen.
    super(name, propertySource.getOrdinal());
    this.propertySource = Objects.requireNonNull(propertySource);
    this.keyMapper = Objects.requireNonNull(keyMapper);
  }

  @Override
  public Map<String, PropertyValue> getProperties() {
    // Rebuilt from the wrapped source on every call, so it reflects the source's current contents.
    Map<String, PropertyValue> result = new HashMap<>();
    propertySource.getProperties().forEach((key, value) -> {
      String targetKey = keyMapper.mapKey(key);
      if (targetKey != null) {
        String valueOrNull = value == null ? null : value.getValue();
        // Values are re-created with the mapped key and this source's name as their origin. If two
        // source keys map to the same target, the one iterated last wins.
        result.put(targetKey, PropertyValue.of(targetKey, valueOrNull, getName()));
      }
    });
    return result;
  }

  @Override
  public boolean isScannable() {
    return propertySource.isScannable();
  }
}
