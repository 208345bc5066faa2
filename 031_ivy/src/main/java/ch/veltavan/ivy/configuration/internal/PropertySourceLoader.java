package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.configuration.internal.source.PropertiesFilePropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.internal.source.YAMLPropertySource;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the properties of a configuration file: a YAML file (ending "yaml") or a properties file.
 */
public final class PropertySourceLoader
{
  private PropertySourceLoader()
  {
  }

  /**
   * @param prefix the prefix of the keys (the file holds the keys without it); empty for none
   * @param file the file
   * @return the properties of the file, or null if the file does not exist
   */
  public static PropertySource load(String prefix, Path file)
  {
    if (file == null || !Files.exists(file))
    {
      return null;
    }
    var keyPrefix = StringUtils.isEmpty(prefix) ? "" : prefix + ".";
    var name = file.toString();
    if (name.endsWith("yaml"))
    {
      try
      {
        return new YAMLPropertySource(keyPrefix, file.toUri().toURL(), name, true);
      }
      catch (MalformedURLException ex)
      {
        throw new RuntimeException("Could not load properties of " + file, ex);
      }
    }
    return new PropertiesFilePropertySource(keyPrefix, file, false, name);
  }
}
