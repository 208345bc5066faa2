package ch.veltavan.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Gives access to the settings of a property string: properties in the text form of
 * {@link Properties}, e.g. <code>layout=/Layouts/Main</code>.
 */
public class PropertyStringAdapter
{
  private final Properties properties;

  /**
   * Empty settings.
   */
  public PropertyStringAdapter()
  {
    this(new Properties());
  }

  /**
   * Settings held in the given properties (not a copy).
   */
  public PropertyStringAdapter(Properties properties)
  {
    this.properties = properties;
  }

  /**
   * Settings read from the property string; null or empty gives no settings.
   *
   * @throws IllegalArgumentException if the string contains a malformed escape
   */
  public PropertyStringAdapter(String propertyString)
  {
    this(new Properties());
    if (propertyString != null)
    {
      try
      {
        properties.load(new StringReader(propertyString));
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException(ex);
      }
    }
  }

  /**
   * @return the setting or null if it is not set
   */
  public String getProperty(String key)
  {
    return properties.getProperty(key);
  }

  public void setProperty(String key, String value)
  {
    properties.setProperty(key, value);
  }

  /**
   * @return the settings as property string, ordered by key, without comments
   */
  public String getPropertyString()
  {
    SortedProperties sorted = new SortedProperties();
    sorted.putAll(properties);
    StringWriter writer = new StringWriter();
    try
    {
      sorted.store(writer, null);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
    StringBuilder text = new StringBuilder();
    writer.toString().lines()
            .filter(line -> !line.startsWith("#"))
            .forEach(line -> text.append(line).append('\n'));
    return text.toString();
  }

  @Override
  public String toString()
  {
    return getPropertyString();
  }
}
