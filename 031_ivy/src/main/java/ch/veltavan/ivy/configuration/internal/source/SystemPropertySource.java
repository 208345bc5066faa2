/*
 * Exposes Java system properties whose names start with a given prefix, ignoring case, followed by
 * a non-alphanumeric separator. Each becomes a property keyed by the rest of the name.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Strings;

public class SystemPropertySource implements PropertySource
{
  private final String prefix;

  public SystemPropertySource(String prefix)
  {
    this.prefix = prefix;
  }

  @Override
  public String name()
  {
    return "java system properties";
  }


  @Override
  public Map<LookupKey,PropertyValue> properties()
  {
    var values = new HashMap<LookupKey,PropertyValue>();
    for (var entry : System.getProperties().entrySet()) {
      String key = entry.getKey().toString();
      // With prefix "ivy", "IVY.db.url" has '.' at index 3, so the key becomes "db.url". "ivy."
      // alone fails the length check, and "ivyx.a" fails the separator check.
      if (Strings.CI.startsWith(key, prefix) && key.length() > prefix.length() + 1
          && !Character.isLetterOrDigit(key.charAt(prefix.length()))) {
        key = key.substring(prefix.length() + 1);
        String value = entry.getValue().toString();
        var property = PropertyValue.of(key, value, name());
        values.put(LookupKey.of(key), property);
      }
    }
    return values;
  }
}
