/*
 * Parses a properties text once into sorted entries that get, set and remove then edit.
 * getRawProperties first deletes empty-valued entries from the held properties and then serializes
 * them, so calling it changes this object.
 */
package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.SortedProperties;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper around {@link Properties} that drops entries with empty values when serialized.
 */
public class CleanProperties
{
  private final SortedProperties properties;

  public CleanProperties(String rawProperties)
  {
    properties = load(rawProperties);
  }

  private static SortedProperties load(String rawProperties)
  {
    var props = new SortedProperties();
    // Null, empty or whitespace-only text gives an empty set without parsing.
    if (StringUtils.isNotBlank(rawProperties))
    {
      try (var reader = new StringReader(rawProperties))
      {
        props.load(reader);
      }
      catch (IOException e)
      {}
    }
    return props;
  }

  public String get(String key)
  {
    return properties.getProperty(key);
  }

  public String set(String key, String value)
  {
    return (String) properties.setProperty(key, value);
  }

  public String remove(String key)
  {
    return (String) properties.remove(key);
  }

  public Set<String> keySet()
  {
    // A new TreeSet of the names comes back sorted, and changing it leaves the properties alone.
    var keys = new TreeSet<String>();
    for (var key : properties.keySet())
    {
      keys.add(key.toString());
    }
    return keys;
  }

  public Properties getWrappedProperties()
  {
    return properties;
  }

  public String getRawProperties()
  {
    clearEmptyProperties();
    // For example, a=1 and b= serialize as only a=1.
    return PropertiesUtil.toString(properties);
  }

  /**
   * Removes entries that contain empty values.
   */
  private void clearEmptyProperties()
  {
    for (String key : properties.stringPropertyNames())
    {
      String value = properties.getProperty(key);
      // StringUtils.isEmpty is true for null and "" only, so a value made of spaces is kept.
      if (StringUtils.isEmpty(value))
      {
        properties.remove(key);
      }
    }
  }
}
