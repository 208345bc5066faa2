/*
 * Feeds defaults into a ConfigurationMeta registry: metadata parsed from a default source's YAML
 * content is registered key by key, and each property of a project-folder source replaces the
 * registered default for its key. The nested wrapper gives a PropertySource a new name and tags it
 * with the DefaultPropertySourceProvider marker, while lookups go straight to the wrapped source.
 */
package ch.veltavan.ivy.configuration.internal.defaults;

import ch.veltavan.ivy.configuration.internal.InternalConfiguration;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.restricted.ConfigurationMeta;
import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.ivy.configuration.yaml.YamlMetadataParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DefaultConfigMetadata
{
  /**
   * Reads the meta data of a default config and registers it
   * 
   * @param meta the configuration meta to register the meta data on
   * @param source the default config source
   * @param defaultConfig the default configuration
   */
  public static void registerConfigMetadataFor(ConfigurationMeta meta,
          DefaultConfigSource source, InternalConfiguration defaultConfig)
  {
    // Try-with-resources closes the content stream whether parsing succeeds or fails.
    try (InputStream is = source.content().get())
    {
      // we get the default config in order to allow template parsing
      var metadata = new YamlMetadataParser(defaultConfig).parse(is);
      for (Map.Entry<String, Metadata> entry : metadata.entrySet())
      {
        meta.register(entry.getKey(), entry.getValue());
      }
    }
    catch (IOException | RuntimeException ex)
    {
      // IO and runtime failures alike are rethrown as one unchecked exception naming the source,
      // so callers need not handle IOException.
      throw new RuntimeException("Failed to parse metadata of "+source, ex);
    }
  }
  
  public static void overrideDefaults(ConfigurationMeta configurationMeta, ProjectFolderConfigSource s)
  {
    PropertySource src = s.load();
    // One overrideDefault call per loaded key, in the iteration order of the source's property
    // map.
    for (var entry : src.properties().entrySet())
    {
      String key = entry.getKey();
      PropertyValue value = entry.getValue();
      configurationMeta.overrideDefault(key, value);
    }
  }
  
  /**
   * The marker interface lets this source be recognised as a default source by its type; only its
   * name differs from the wrapped source.
   */
  public static class DefaultPropertySource implements PropertySource, DefaultPropertySourceProvider
  {
    private final String name;
    private final PropertySource wrapped;

    public DefaultPropertySource(PropertySource wrapped, String name)
    {
      this.name = name;
      this.wrapped = wrapped;
    }
    @Override
    public String name() 
    {
      return name;
    }

    @Override
    public PropertyValue get(String key) 
    {
      return wrapped.get(key);
    }

    @Override
    public Map<String, PropertyValue> properties() 
    {
      return wrapped.properties();
    }
  }
}
