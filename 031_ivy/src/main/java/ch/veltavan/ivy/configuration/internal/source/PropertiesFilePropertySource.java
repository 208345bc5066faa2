/*
 * Loads a properties file once, at construction, from a path or a URL and serves the result as a
 * fixed map, so later edits to the file are not seen. The prefix is prepended to every key, and
 * the caller-given default flag and display name are kept.
 */
package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesFilePropertySource implements PropertySource
{
  private final String prefix;
  private final URL url;
  private final Map<LookupKey, PropertyValue> properties;
  private final boolean isDefault;
  private final String name;


  public PropertiesFilePropertySource(String prefix, Path path, boolean isDefault, String name)
  {
    this.prefix = prefix;
    try
    {
      this.url = path.toUri().toURL();
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException("Could not load properties of " + path, ex);
    }
    this.isDefault = isDefault;
    // name has to be set before load, since each value records name() as its origin; a null name
    // falls back to the URL text.
    this.name = name == null ? url.toString() : name;
    properties = load();
  }

  public PropertiesFilePropertySource(String prefix, URL url, boolean isDefault, String name)
  {
    this.prefix = prefix;
    this.url = url;
    this.isDefault = isDefault;
    this.name = name == null ? url.toString() : name;
    properties = load();
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public boolean isDefault()
  {
    return isDefault;
  }

  @Override
  public Map<LookupKey, PropertyValue> properties()
  {
    return properties;
  }

  private Map<LookupKey, PropertyValue> load()
  {
    var values = new HashMap<LookupKey, PropertyValue>();
    // A missing or unreadable resource makes openStream or load throw, and that surfaces as a
    // RuntimeException from the constructor.
    try (var stream = url.openStream())
    {
      var props = new Properties();
      if (stream != null)
      {
        props.load(stream);
      }
      for (var key : props.stringPropertyNames())
      {
        // The prefix is joined with no separator, so it must carry its own: prefix "ivy." and key
        // "a" give "ivy.a".
        var prefixedKey = prefix + key;
        values.put(LookupKey.of(prefixedKey), PropertyValue.of(prefixedKey, props.getProperty(key), name()));
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Error loading properties from " + url, ex);
    }
    return values;
  }
}
