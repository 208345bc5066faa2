package ch.veltavan.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Properties whose values may again be properties. A nested value is held either as
 * NestedProperties object or as its text, and written as its text ({@link #toString()}), so the
 * whole is stored in the plain {@link Properties} text form. A path of keys separated by dots, e.g.
 * <code>body.td</code>, leads to nested properties ({@link #getNestedProperties(String)}).
 */
public class NestedProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * Empty properties without defaults.
   */
  public NestedProperties()
  {
    super();
  }

  /**
   * Empty properties that fall back to the given defaults.
   */
  public NestedProperties(NestedProperties defaults)
  {
    super(defaults);
  }

  /**
   * Properties loaded from their text (see {@link #load(String)}).
   */
  public NestedProperties(String properties)
  {
    super();
    load(properties);
  }

  /**
   * Adds the properties of the text, in the form of {@link Properties#load(java.io.Reader)}; null
   * adds nothing.
   *
   * @return true if the text could not be read; then nothing is added
   */
  public synchronized boolean load(String properties)
  {
    if (properties == null)
    {
      return false;
    }
    Properties loaded = new Properties();
    try
    {
      loaded.load(new StringReader(properties));
    }
    catch (IOException | IllegalArgumentException ex)
    {
      return true;
    }
    putAll(loaded);
    return false;
  }

  /**
   * @return the value as text (nested properties as their text), or the default's value, or null
   */
  @Override
  public String getProperty(String key)
  {
    Object value = super.get(key);
    if (value instanceof NestedProperties nested)
    {
      return nested.toString();
    }
    return super.getProperty(key);
  }

  /**
   * Follows a path of keys separated by dots, e.g. <code>link.value</code>.
   *
   * @return the nested properties at the end of the path, or null if a key on the way is missing
   */
  public NestedProperties getNestedProperties(String path)
  {
    NestedProperties current = this;
    for (String key : path.split("\\."))
    {
      current = current.getNested(key);
      if (current == null)
      {
        return null;
      }
    }
    return current;
  }

  private NestedProperties getNested(String key)
  {
    Object value = super.get(key);
    if (value instanceof NestedProperties nested)
    {
      return nested;
    }
    String text = getProperty(key);
    return text == null ? null : new NestedProperties(text);
  }

  /**
   * @param keys the path to the value: keys of nested properties, the last one the key of the value
   * @return the value as number, or the default if it is missing or no number
   */
  public int getInt(int defaultValue, String... keys)
  {
    NestedProperties owner = this;
    for (int pos = 0; pos < keys.length - 1 && owner != null; pos++)
    {
      owner = owner.getNestedProperties(keys[pos]);
    }
    if (owner == null || keys.length == 0)
    {
      return defaultValue;
    }
    String value = owner.getProperty(keys[keys.length - 1]);
    try
    {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex)
    {
      return defaultValue;
    }
  }

  public void setInt(String key, int value)
  {
    setProperty(key, Integer.toString(value));
  }

  /**
   * @return the properties (not their defaults) in the text form of
   *         {@link Properties#store(java.io.Writer, String)}, ordered by key, without comments;
   *         nested properties are written as their text
   */
  @Override
  public synchronized String toString()
  {
    Map<String, String> sorted = new TreeMap<>();
    for (Map.Entry<Object, Object> entry : entrySet())
    {
      sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : sorted.entrySet())
    {
      Properties single = new Properties();
      single.setProperty(entry.getKey(), entry.getValue());
      StringWriter writer = new StringWriter();
      try
      {
        single.store(writer, null);
      }
      catch (IOException ex)
      {
        throw new IllegalStateException(ex);
      }
      writer.toString().lines()
              .filter(line -> !line.startsWith("#"))
              .forEach(line -> text.append(line).append('\n'));
    }
    return text.toString();
  }
}
