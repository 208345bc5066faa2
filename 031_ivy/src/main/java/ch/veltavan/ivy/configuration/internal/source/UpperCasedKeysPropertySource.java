/*
 * Looks a key up as given and, if nothing is found, tries again with the key in upper case.
 */
package ch.veltavan.ivy.configuration.internal.source;

import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;

public class UpperCasedKeysPropertySource extends WrappedPropertySource {

  public UpperCasedKeysPropertySource(PropertySource wrapped) {
    super(wrapped, "[UpperCasedKeys]");
  }

  @Override
  public PropertyValue get(String key) {
    PropertyValue value = super.get(key);
    if (value != null) {
      return value;
    }
    // For example, "ivy.home" that is missing falls back to "IVY.HOME".
    return super.get(key.toUpperCase());
  }
}
