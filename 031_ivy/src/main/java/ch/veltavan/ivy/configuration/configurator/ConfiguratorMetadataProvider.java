/*
 * Loads per-key Metadata for one Configurator by opening the URL returned from configYaml and
 * passing the stream to YamlMetadataParser.
 */
package ch.veltavan.ivy.configuration.configurator;

import ch.veltavan.ivy.configuration.meta.Metadata;
import ch.veltavan.ivy.configuration.yaml.YamlMetadataParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ConfiguratorMetadataProvider
{
  private final Configurator configurator;

  public ConfiguratorMetadataProvider(Configurator configurator)
  {
    this.configurator = configurator;
  }

  public Map<String, Metadata> get()
  {
    // A null configurator or a null URL yields an empty immutable map rather than an error.
    if (configurator == null)
    {
      return Map.of();
    }
    URL url = configurator.configYaml();
    if (url == null)
    {
      return Map.of();
    }
    try (InputStream inputStream = url.openStream())
    {
      return new YamlMetadataParser().parse(inputStream);
    }
    catch (IOException ex)
    {
      // An IOException from opening, reading or closing the stream is rethrown wrapped in a
      // RuntimeException.
      throw new RuntimeException(ex);
    }
  }

}
