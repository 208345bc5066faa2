/*
 * Describes an index template whose JSON mapping is loaded from a URL and filled with the index
 * name pattern, its version and the configured total fields limit. Both name and pattern derive
 * from the prefix in ServerConfig, which is read again on every call.
 */
package ch.veltavan.ivy.searchengine.index;

import ch.veltavan.ivy.searchengine.server.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An index template contains the mapping for many indices.
 *
 * @param suffix
 * @param version
 * @param jsonUrl
 */
public record IndexTemplate(String suffix, int version, URL jsonUrl)
{
  public String json()
  {
    try (InputStream in = jsonUrl.openStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8)
              .replace("$PATTERN$", pattern())
              .replace("$VERSION$", String.valueOf(version))
              .replace("$TOTAL_FIELDS_LIMIT$", totalFieldsLimit());
    }
    catch (IOException ioe)
    {
      throw new UncheckedIOException("Could not load " + jsonUrl, ioe);
    }
  }

  public String name()
  {
    var prefix = prefix();
    return prefix + "-" + suffix;
  }

  public String pattern()
  {
    var prefix = prefix();
    // With prefix "ab" and suffix "tasks", pattern gives "ab-*-tasks*" while name gives
    // "ab-tasks".
    return prefix + "-*-" + suffix + "*";
  }

  private String prefix()
  {
    return ServerConfig.instance().getIndexNamePrefix();
  }

  private String totalFieldsLimit()
  {
    return ServerConfig.instance().getTotalFieldsLimit();
  }
}
