/*
 * Loads a configuration bundled at a URL. A URL ending in "yaml" becomes a YAML source read
 * through a content supplier; any other URL becomes a properties-file source. The supplier
 * defaults to opening the URL's stream.
 */
package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.internal.source.PropertiesFilePropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.ivy.configuration.internal.source.YAMLPropertySource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Supplier;

public class DefaultConfigSource implements ConfigSource
{
  private final String name;
  private final URL url;
  private final Supplier<InputStream> contentProvider;
  private final boolean migrate;

  public DefaultConfigSource(URL url, String name, boolean migrate)
  {
    this(url, name, null, migrate);
  }

  public DefaultConfigSource(URL url, String name, Supplier<InputStream> contentProvider,
          boolean migrate)
  {
    this.url = url;
    this.name = name;
    this.migrate = migrate;
    // A null supplier is replaced by one that opens the URL again on every call.
    this.contentProvider = contentProvider == null ? create(url) : contentProvider;
  }

  @Override
  public PropertySource load()
  {
    // The test is a case-sensitive suffix check on the URL text, so ".YAML" or ".yml" take the
    // properties branch.
    if (url.toString().endsWith("yaml"))
    {
      return new YAMLPropertySource("", url, contentProvider, true, name, migrate);
    }
    else
    {
      // This branch gets no contentProvider, so a custom supplier only affects YAML sources and
      // content().
      return new PropertiesFilePropertySource("", url, true, name);
    }
  }

  @Override
  public String toString()
  {
    return String.valueOf(this.url);
  }

  public Supplier<InputStream> content()
  {
    return contentProvider;
  }

  private static Supplier<InputStream> create(URL url)
  {
    return () -> {
      try
      {
        return url.openStream();
      }
      catch (IOException ex)
      {
        // Supplier.get cannot throw checked exceptions, so the IOException is wrapped. The failure
        // appears when the stream is requested, not at construction.
        throw new RuntimeException("could not read " + url, ex);
      }
    };
  }

}
