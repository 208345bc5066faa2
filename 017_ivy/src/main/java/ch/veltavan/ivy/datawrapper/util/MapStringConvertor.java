package ch.veltavan.ivy.datawrapper.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts a map of strings to one string and back, e.g. to store it as a single aspect. The
 * entries are written as key=value, separated by ';'. A '\', '=' or ';' inside a key or value is
 * escaped with a '\'.
 */
public final class MapStringConvertor {
  private static final char ESCAPE = '\\';
  private static final char KEY_VALUE_SEPARATOR = '=';
  private static final char ENTRY_SEPARATOR = ';';

  private MapStringConvertor() {
  }

  /**
   * @param map a map, may be null
   * @return the string form; empty for a null or empty map. Null keys and values are written as
   *         empty strings.
   */
  public static String mapToString(Map<String, String> map) {
    if (map == null) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      if (result.length() > 0) {
        result.append(ENTRY_SEPARATOR);
      }
      escape(entry.getKey(), result);
      result.append(KEY_VALUE_SEPARATOR);
      escape(entry.getValue(), result);
    }
    return result.toString();
  }

  /**
   * @param string the string form as written by {@link #mapToString(Map)}, may be null
   * @return a new modifiable map in the order of the entries; empty for a null or empty string. An
   *         entry without '=' gets an empty value.
   */
  public static Map<String, String> stringToMap(String string) {
    Map<String, String> map = new LinkedHashMap<>();
    if (string == null || string.isEmpty()) {
      return map;
    }
    StringBuilder key = new StringBuilder();
    StringBuilder value = new StringBuilder();
    StringBuilder current = key;
    boolean escaped = false;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (escaped) {
        current.append(c);
        escaped = false;
      } else if (c == ESCAPE) {
        escaped = true;
      } else if (c == KEY_VALUE_SEPARATOR && current == key) {
        current = value;
      } else if (c == ENTRY_SEPARATOR) {
        map.put(key.toString(), value.toString());
        key.setLength(0);
        value.setLength(0);
        current = key;
      } else {
        current.append(c);
      }
    }
    map.put(key.toString(), value.toString());
    return map;
  }

  private static void escape(String text, StringBuilder result) {
    if (text == null) {
      return;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == ESCAPE || c == KEY_VALUE_SEPARATOR || c == ENTRY_SEPARATOR) {
        result.append(ESCAPE);
      }
      result.append(c);
    }
  }
}
