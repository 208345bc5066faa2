/*
 * An immutable WebLink around one URI and an optional supplier of a base URI. Relative and
 * absolute forms are derived on demand, and the supplier is called each time an absolute form of a
 * relative URI is needed. Adding query parameters yields a new instance that keeps the same
 * supplier. Equality and hashing depend only on the URI.
 */
package ch.veltavan.ivy.model.value.impl;

import ch.veltavan.ivy.model.value.WebLink;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.hc.core5.net.URIBuilder;

public class WebLinkImpl implements WebLink {

  private static final URI EMPTY_URI = URI.create("");

  /**
   * The supplier is needed here because EMPTY_URI is relative and of() rejects a relative URI
   * without one.
   */
  public static final WebLink EMPTY = WebLink.of(EMPTY_URI, () -> EMPTY_URI);

  private final URI uri;
  private final Supplier<URI> baseUriSupplier;

  /**
   * URI.create throws IllegalArgumentException for malformed input; with no supplier,
   * toAbsoluteUri returns the URI unchanged even when it is relative.
   */
  public static WebLinkImpl of(String absoluteUri) {
    return new WebLinkImpl(URI.create(absoluteUri), null);
  }

  public static WebLinkImpl of(URI uri) {
    return new WebLinkImpl(uri, null);
  }

  public static WebLinkImpl of(URI relativeUri, Supplier<URI> baseUriSupplier) {
    // Only the combination of a relative URI and no supplier is rejected; an absolute URI is
    // accepted with or without a supplier.
    if ((baseUriSupplier == null) && !relativeUri.isAbsolute()) {
      throw new IllegalArgumentException("A 'baseUriSupplier' is needed for the given relative url:  " + relativeUri);
    }
    return new WebLinkImpl(relativeUri, baseUriSupplier);
  }

  private WebLinkImpl(URI uri, Supplier<URI> baseUriSupplier) {
    this.uri = uri;
    this.baseUriSupplier = baseUriSupplier;
  }

  @Override
  public String get() {
    return toString();
  }

  @Override
  public String getRelative() {
    return toRelativeUri().toString();
  }

  @Override
  public String getRelativeEncoded() {
    return toRelativeUri().toASCIIString();
  }

  @Override
  public String getAbsolute() {
    return toAbsoluteUri().toString();
  }

  @Override
  public String getAbsoluteEncoded() {
    return toAbsoluteUri().toASCIIString();
  }

  @Override
  public URI toUri() {
    return uri;
  }

  @Override
  public URI toRelativeUri() {
    if (!uri.isAbsolute()) {
      return uri;
    }
    try {
      String relative = uri.getRawPath() == null ? "" : uri.getRawPath();
      if (uri.getRawQuery() != null) {
        relative += "?" + uri.getRawQuery();
      }
      if (uri.getRawFragment() != null) {
        relative += "#" + uri.getRawFragment();
      }
      return new URI(relative);
    } catch (URISyntaxException ex) {
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public URI toAbsoluteUri() {
    // A relative URI with no supplier, or a null result from the supplier, comes back unchanged
    // and therefore still relative.
    if (baseUriSupplier == null || uri.isAbsolute()) {
      return uri;
    }
    var baseUri = baseUriSupplier.get();
    if (baseUri == null) {
      return uri;
    }
    return baseUri.resolve(uri);
  }

  @Override
  public WebLinkImpl queryParam(String key, String value) {
    // URIBuilder.setParameter replaces any existing parameter of the same name instead of adding a
    // second one.
    var uriBuilder = toBuilder().setParameter(key, value);
    return new WebLinkImpl(toUri(uriBuilder), baseUriSupplier);
  }

  @Override
  public WebLinkImpl queryParams(Map<String, String> params) {
    var uriBuilder = toBuilder();
    for (var entry : params.entrySet()) {
      uriBuilder.setParameter(entry.getKey(), entry.getValue());
    }
    return new WebLinkImpl(toUri(uriBuilder), baseUriSupplier);
  }

  @Override
  public int hashCode() {
    return uri.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    // The supplier is ignored, so two links with the same URI but different base suppliers are
    // equal, which keeps equals consistent with hashCode.
    if (other instanceof WebLink otherWebLink) {
      return uri.equals(otherWebLink.toUri());
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return uri.toString();
  }

  private URIBuilder toBuilder() {
    return new URIBuilder(uri);
  }

  private URI toUri(URIBuilder uriBuilder) {
    try {
      return uriBuilder.build();
    } catch (URISyntaxException ex) {
      throw new IllegalStateException(ex);
    }
  }

}
