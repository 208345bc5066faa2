/*
 * Exposes environment variables whose names, with underscores read as dots, start with a given
 * prefix. Each becomes a property keyed by the rest of the name.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Strings;

public class EnvironmentPropertySource implements PropertySource
{
  private final String prefix;

  public EnvironmentPropertySource(String prefix)
  {
    this.prefix = prefix;
  }

  @Override
  public String name()
  {
    return "environment variables";
  }

  @Override
  public Map<LookupKey,PropertyValue> properties()
  {
    var envProps = System.getenv();
    var values = new HashMap<LookupKey,PropertyValue>();
    for (var entry : envProps.entrySet())
    {
      // With prefix "IVY", "IVY_DB_URL" becomes "IVY.DB.URL", matches case-insensitively and
      // yields the key "DB.URL". The map is rebuilt from the current environment on each call.
      var key = entry.getKey()
              .replace('_', '.');
      if (Strings.CI.startsWith(key, prefix + ".")) {
        key = key.substring(prefix.length() + 1);
        var value = PropertyValue.of(key, entry.getValue(), name());
        values.put(LookupKey.of(key), value);
      }
    }
    return values;
  }

}
