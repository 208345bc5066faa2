package ch.veltavan.ivy.configuration.internal.converter;

import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Converter to covert key value strings as key1::val1, key2::val2, ... into maps
 * 
 */
public class MapConverter implements PropertyConverter<Map<String, String>>
{
  /** Postfix to identify map properties */
  public static final String MAP_POSTFIX = "#MAP";
  /** Separates the key value pairs of the map string. Default is a comma */
  public static final String DELIMITER = ",";
  /** Separates the key/value of a pair of the map string. Default is '::'*/
  public static final String KEY_VALUE_SEPARATOR = ":" + ":";

  private static final Logger LOGGER = Logger.getPackageLogger(MapConverter.class);
  /**
   * Value runs to a comma or the end, but a comma ends it only when another pair follows, e.g.
   * "a::x,y" gives value "x,y".
   */
  private static final Pattern MAP_KEY_VALUE_PATTERN =
          Pattern.compile("(?<key>[^" + DELIMITER + "]+) *" + KEY_VALUE_SEPARATOR + " *(?<value>(.(?<!" + KEY_VALUE_SEPARATOR + "))*)(" + DELIMITER + "|$)");
  
  @Override
  public Map<String, String> convert(String key, String value)
  {
    if (StringUtils.isEmpty(value))
    {
      return Map.of();
    }
    return execute(key, value);
  }

  /**
   * Executes the Map conversion
   * 
   * @param configKey the configurationKey
   * @param strValue the mapping String
   * @return the parsed map result
   */
  public static Map<String, String> execute(String configKey, String strValue)
  {
    // Blank input gives an empty immutable map, so callers must not modify the result.
    if (StringUtils.isBlank(strValue))
    {
      return Map.of();
    }

    Map<String, String> result = new HashMap<>();
    var matcher = MAP_KEY_VALUE_PATTERN.matcher(strValue);
    // Counts matched characters; unmatched text leaves the sum below the string length and
    // triggers the warning.
    int sum = 0;
    boolean isMalformatted = false;
    while (matcher.find())
    {
      String key = matcher.group("key");
      String value = matcher.group("value");
      // A key made only of spaces marks the value malformed and the pair is skipped.
      if (StringUtils.isNotBlank(key))
      {
        // A repeated key overwrites the earlier pair.
        result.put(key.trim(), value.trim());
      }
      else
      {
        isMalformatted = true;
      }
      sum += matcher.end() - matcher.start();
    }
    if (isMalformatted || sum != strValue.length())
    {
      LOGGER.warn("Configuration property ''{0}'' with value ''{1}'' is not well formatted. "
              + "Only the following values are read: ''{2}''. "
              + "Format should be ''key1::value1, key2::value2, ...''",
              new Object[] {configKey, strValue, result.entrySet().stream()
              .map(e -> e.getKey() + KEY_VALUE_SEPARATOR + e.getValue())
              .collect(Collectors.joining(DELIMITER))});
    }
    return result;
  }

}
