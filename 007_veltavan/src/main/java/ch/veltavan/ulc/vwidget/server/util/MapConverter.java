package ch.veltavan.ulc.vwidget.server.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a map from its text: entries key=value separated by commas, optionally in braces as a
 * map's toString() writes them, e.g. "{minKey=true, columnIndex=1}". Keys and values are trimmed;
 * an entry without "=" is skipped.
 */
public final class MapConverter
{
  private MapConverter()
  {
  }

  public static Map<String, String> convert(String text)
  {
    Map<String, String> map = new LinkedHashMap<>();
    if (text == null)
    {
      return map;
    }
    String content = text.trim();
    if (content.startsWith("{") && content.endsWith("}"))
    {
      content = content.substring(1, content.length() - 1);
    }
    for (String entry : content.split(","))
    {
      int separator = entry.indexOf('=');
      if (separator > 0)
      {
        map.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
      }
    }
    return map;
  }
}
