/*
 * Turns URL strings into URIs, resolving relative ones against a fixed base.
 */
package ch.veltavan.ivy.market.installer;

import java.net.URI;

public class BaseUriResolver implements UriResolver {
  private final URI baseUrl;

  public BaseUriResolver(String baseUrl) {
    this(URI.create(baseUrl));
  }

  public BaseUriResolver(URI baseUrl) {
    this.baseUrl = baseUrl;
  }

  @Override
  public URI resolve(String url) {
    var uri = URI.create(url);
    // A URL with a scheme is absolute and skips the base entirely.
    if (uri.isAbsolute()) {
      return uri;
    }
    return baseUrl.resolve(url);
  }
}
