/*
 * Lets a key ending in "#MAP" gather every 'prefix.subkey' entry of a source into one
 * comma-separated 'subkey::value' string. That string is appended to the value collected from
 * earlier sources. Any other key takes the source's value when present and otherwise keeps the
 * current value. A plain value stored under the prefix itself wins over the prefixed entries.
 */
package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.util.StringUtil;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.tamaya.spi.PropertySource;
import org.apache.tamaya.spi.PropertyValue;
import org.apache.tamaya.spi.PropertyValueCombinationPolicy;

/**
 * Support to import maps declared as prefixed keys in configuration settings
 * 
 */
public class MapPropertyValueCombinationPolicy implements PropertyValueCombinationPolicy
{
  public static final String MAP = "#MAP";
  private static final String SEPARATOR = ".";

  @Override
  public PropertyValue collect(PropertyValue currentValue, String key, PropertySource propertySource)
  {
    if (key.endsWith(MAP))
    {
      // Example: 'a.b#MAP' gives the prefix 'a.b', so an entry 'a.b.x' later becomes subkey 'x'.
      var keyWithoutAnchor = removePostfix(key, MAP);
      return MapValue.collect(currentValue, keyWithoutAnchor, propertySource);
    }
    
    var value = propertySource.get(key);
    return value != null ? value : currentValue;
  }

  private static String removePostfix(String key, String postfix)
  {
    return key.substring(0, key.length() - postfix.length());
  }

  private static class MapValue
  {
    private static PropertyValue collect(PropertyValue currentValue, String mapPrefix, PropertySource source)
    {
      var value = source.get(mapPrefix);
      if (value != null)
      {
        return value;
      }

      var entries = getMap(mapPrefix, source);
      if (entries.isEmpty())
      {
        return currentValue; // prefer current value before empty value
      }
      return mergeMap(currentValue, entries, mapPrefix, source);
    }
    
    private static Map<String, String> getMap(String mapPrefix, PropertySource source)
    {
      String prefixAndSeparator = mapPrefix + SEPARATOR;
      // The prefix match ignores case, but the rest keeps the source's spelling, so 'A.x' and
      // 'a.x' both reduce to 'x' and make toMap throw on the duplicate key.
      return source.getProperties().entrySet().stream()
              .filter(entry -> StringUtils.startsWithIgnoreCase(entry.getKey(), prefixAndSeparator))
              .collect(Collectors.toMap(
                      entry -> entry.getKey().substring(prefixAndSeparator.length()),
                      entry -> getValueOfPropertyValue(entry.getValue())
              ));
    }
    
    private static String getValueOfPropertyValue(PropertyValue prop)
    {
      if (prop == null)
      {
        return "";
      }
      return prop.getValue();
    }

    private static PropertyValue mergeMap(PropertyValue current, Map<String, String> entries,
    		String key, PropertySource source)
    {
      // Example: a current value 'x::1' and entries {y=2} give 'x::1,y::2'. Without a current
      // value the result is 'y::2'. Entries follow the map's iteration order and are not
      // deduplicated against the current value.
      String value = current == null ? "" : (current.getValue() + ",");
      value += StringUtil.join(entries.entrySet(), entry -> entry.getKey() + "::" + entry.getValue(), ",");
      return PropertyValue.of(key, value, source.getName());
    }
  }

}
