package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.converter.MapConverter;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Evaluates the raw values of the current configuration.
 * All sources are merged (or replaced).
 * 
 * Later {@link PropertySource}s override earlier ones.
 */
public class ConfigValueEvaluator
{
  
  /**
   * Map configs are defined with a #MAP postfix attached.
   * They can be defined either by a complete map in just one property:
   * 
   * var#MAP = key1::value1, key2::value2, ...
   * 
   * or by a set of properies with the keys of the map
   * 
   * var.key1  = value1
   * var.key2  = value2
   * 
   */
  public static final String MAP = "#MAP";

  
  /**
   * Evaluated the raw values of current context
   * 
   * @param context the context
   * 
   * @return the evaluated raw values of the context
   */
  public Map<String, PropertyValue> evaluateRawValues(ConfigurationContext context)
  {
    // Case-insensitive keys, so "Var.a" from one source and "var.A" from a later one end up in the
    // same entry, and the later source replaces the earlier.
    var result = new TreeMap<String, PropertyValue>(String.CASE_INSENSITIVE_ORDER);

    for (var propertySource : context.sources())
    {
      for (var propEntry : propertySource.properties().entrySet())
      {
        var unfilteredValue = result.get(propEntry.getKey());
        // The value collected so far is passed in so that map entries from this source can be
        // appended to it.
        unfilteredValue = collect(unfilteredValue, propEntry.getKey(), propertySource);
        if (unfilteredValue != null)
        {
          // Stored under the key of the returned value, which for a #MAP entry can differ from the
          // entry key.
          result.put(unfilteredValue.key(), unfilteredValue);
        }
      }
    }
    return result;
  }
  
  PropertyValue collect(PropertyValue currentValue, String key, PropertySource source)
  {
    if (key.endsWith(MAP))
    {
      String keyWithoutAnchor = removePostfix(key, MAP);
      return MapValue.collect(currentValue, keyWithoutAnchor, source);
    }
    else // normal property
    {
      var value = source.get(key);
      return value != null ? value : currentValue;
    }
  }
  
  private static String removePostfix(String key, String postfix)
  {
    // Precondition: key ends with postfix; e.g. "var#MAP" minus 4 chars gives "var".
    return key.substring(0, key.length() - postfix.length());
  }
  
  private static class MapValue
  {
    private static PropertyValue collect(PropertyValue currentValue, String mapPrefix,
            PropertySource source)
    {
      // A complete map given as one property under the prefix wins over single entries of this
      // source.
      var value = source.get(mapPrefix);
      if (value != null)
      {
        return value;
      }
      
      var entries = getMap(mapPrefix, source);
      // This source defines no entries, so the value from earlier sources is kept unchanged.
      if (entries.isEmpty())
      {
        return currentValue;
      }

      return mergeMap(currentValue, entries, mapPrefix, source);
    }

    private static Map<String, String> getMap(String mapPrefix, PropertySource source)
    {
      // e.g. prefix "var" matches "var.key1" and "VAR.key1", each giving map key "key1"; both in
      // one source make toMap throw IllegalStateException.
      String prefixAndSeparator = mapPrefix + SEPARATOR;
      return source.properties().entrySet().stream()
              .filter(entry -> StringUtils.startsWithIgnoreCase(entry.getKey(), prefixAndSeparator))
              .collect(Collectors.toMap(
                      entry -> entry.getKey().substring(prefixAndSeparator.length()),
                      entry -> getValueOfPropertyValue(entry.getValue())));
    }
    
    private static String getValueOfPropertyValue(PropertyValue prop)
    {
      // Collectors.toMap rejects null values, so a missing value becomes an empty string.
      if (prop == null)
      {
         return "";
      }
      return prop.value();
    }
    
    private static PropertyValue mergeMap(PropertyValue current, Map<String, String> entries, String key,
            PropertySource source)
    {
      // Entries are appended to the earlier map string, e.g. "a::1" plus {b=2} gives "a::1,b::2";
      // entry order follows the HashMap.
      String value = current == null ? "" : current.value() + ",";
      value += StringUtil.join(entries.entrySet(), entry -> entry.getKey()+MapConverter.KEY_VALUE_SEPARATOR+entry.getValue(), ","); 
      return PropertyValue.of(key, value, source.name());
    }

  }
  private static final String SEPARATOR = ".";

}
