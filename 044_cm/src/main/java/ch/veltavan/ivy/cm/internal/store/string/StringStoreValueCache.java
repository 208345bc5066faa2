/*
 * Holds the string values of one locale keyed by URI, with a single timestamp for the whole
 * locale. Stored values have CRLF line breaks turned into LF, and setting null removes the entry.
 */
package ch.veltavan.ivy.cm.internal.store.string;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringStoreValueCache
{
  private final Locale locale;
  /**
   * setValue does not update this timestamp; only setTimestamp does.
   */
  private long timestamp;
  public static String normalizeString(String value)
  {
    // "a\r\nb" becomes "a\nb"; a lone "\r" is kept.
    return value.replace("\r\n", "\n");
  }
  private final Map<String, String> values = new ConcurrentHashMap<>();

  public StringStoreValueCache(Locale locale, long timestamp)
  {
    this.locale = locale;
    this.timestamp = timestamp;
  }
  public void remove(String uri)
  {
    values.remove(uri);
  }
  public void setValue(String url, String value)
  {
    // ConcurrentHashMap rejects null values, so null means removal.
    if (value == null)
    {
      values.remove(url);
    }
    else
    {
      value = normalizeString(value);
      values.put(url, value);
    }
  }
  /**
   * Returns the live map, which StringStoreCache iterates and removes from directly.
   */
  public Map<String, String> values()
  {
    return values;
  }
  public Locale locale()
  {
    return locale;
  }
  public long timestamp()
  {
    return timestamp;
  }
  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
}
