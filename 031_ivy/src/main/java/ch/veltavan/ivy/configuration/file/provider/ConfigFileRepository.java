/*
 * Collects ConfigFile entries from every provider in list order; instance() uses
 * ConfigFileProvider.all(), sorted by ascending priority.
 */
package ch.veltavan.ivy.configuration.file.provider;

import java.util.List;
import java.util.stream.Stream;

public class ConfigFileRepository
{
  private final List<ConfigFileProvider> configProviders;

  ConfigFileRepository(List<ConfigFileProvider> providers)
  {
    this.configProviders = providers;
  }

  public static ConfigFileRepository instance()
  {
    return new ConfigFileRepository(ConfigFileProvider.all());
  }

  public Stream<ConfigFile> all()
  {
    // Lazy: each provider's configs() runs only when the stream is consumed.
    return configProviders.stream().flatMap(p -> p.configs().stream());
  }
}
