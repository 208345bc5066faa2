package ch.veltavan.ivy.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.http.client.utils.URIBuilder;

/**
 * Provides support for web links (a link to a specific location inside a web application).
 *
 */
@PublicAPI
public class WebLink extends SimpleValueObject<String>
{

  /** The empty link URI without any parameters (empty string). */
  private static final URI EMPTY_URI = URI.create("");
  /** The empty link. */
  @PublicAPI
  public static final WebLink EMPTY = WebLink.of(EMPTY_URI, () -> EMPTY_URI);

  private final URI uri;
  private final transient Supplier<URI> baseUriSupplier;
  /**
   * Lazily cached by toRelativeUri, and only for absolute URIs. A concurrent first call just
   * computes the same value twice.
   */
  private URI relativeUri;

  /**
   * Creates a {@link WebLink} object without any base URI (only for compatibility, use
   * {@link #of(String)} otherwise).
   *
   * @param s the URI
   * @deprecated use {@link #of(String)} instead
   */
  @Deprecated(since = "10.0")
  public WebLink(String s)
  {
    super(s);
    // URI.create throws IllegalArgumentException for a string that is not valid URI syntax.
    this.uri = URI.create(getValue());
    // With no supplier, toAbsoluteUri returns the URI unchanged, even when it is relative.
    this.baseUriSupplier = null;
  }

  private WebLink(URI uri)
  {
    super(uri.toString());
    this.uri = uri;
    this.baseUriSupplier = null;
  }

  private WebLink(URI uri, Supplier<URI> baseUriSupplier)
  {
    super(uri.toString());
    this.uri = uri;
    this.baseUriSupplier = baseUriSupplier;
  }

  /**
   * Creates a {@link WebLink} object without any base URI.
   *
   * @param uri the URI
   * @return the {@link WebLink} object
   */
  public static WebLink of(String uri)
  {
    // This path does not reject a relative URI without a base, unlike of(URI, Supplier).
    return new WebLink(uri);
  }

  /**
   * Creates a {@link WebLink} object without any base URI.
   *
   * @param uri the URI
   * @return the {@link WebLink} object
   */
  public static WebLink of(URI uri)
  {
    return new WebLink(uri);
  }

  /**
   * Creates a {@link WebLink} object with an optional base URI supplier.
   *
   * @param relativeUri the relative URI
   * @param baseUriSupplier a supplier for the base URI (only used for relative URIs)
   * @return the {@link WebLink} object
   * @throws IllegalArgumentException if the relative URI is not absolute and no {@code baseUriSupplier} has
   *           been specified
   */
  public static WebLink of(URI relativeUri, Supplier<URI> baseUriSupplier)
  {
    // An absolute URI needs no base, so a null supplier is accepted for it.
    if (baseUriSupplier == null && !relativeUri.isAbsolute())
    {
      throw new IllegalArgumentException(
              "A 'baseUriSupplier' is needed for the given relative url:  " + relativeUri);
    }
    return new WebLink(relativeUri, baseUriSupplier);
  }

  /**
   * Returns the link as string (same as {@link #toUri()} as string).
   *
   * @return the link
   */
  @PublicAPI
  public String get()
  {
    return toString();
  }

  /**
   * Returns the relative link as string.
   *
   * @return the relative link as string
   */
  @PublicAPI
  public String getRelative()
  {
    return toRelativeUri().toString();
  }

  /**
   * Returns the relative link as string with percent-encoded special characters.
   *
   * @return the relative link as string with percent-encoded special characters
   */
  @PublicAPI
  public String getRelativeEncoded()
  {
    return toRelativeUri().toASCIIString();
  }

  /**
   * Returns the absolute link as string.
   *
   * @return the absolute link as string
   */
  @PublicAPI
  public String getAbsolute()
  {
    return toAbsoluteUri().toString();
  }

  /**
   * Returns the absolute link as string with percent-encoded special characters.
   *
   * @return the absolute link as string with percent-encoded special characters
   */
  @PublicAPI
  public String getAbsoluteEncoded()
  {
    return toAbsoluteUri().toASCIIString();
  }

  /**
   * Returns the absolute or relative URI (depending on the link's real type).
   *
   * @see #toRelativeUri()
   * @see #toAbsoluteUri()
   *
   * @return the URI
   */
  @PublicAPI
  public URI toUri()
  {
    return uri;
  }

  /**
   * Returns the relative URI inside the web application.
   *
   * @return the relative URI
   * @see #toUri()
   */
  @PublicAPI
  public URI toRelativeUri()
  {
    if (relativeUri != null)
    {
      return relativeUri;
    }

    // A relative URI is already in relative form and is returned as is, without caching.
    if (!uri.isAbsolute())
    {
      return uri;
    }

    try
    {
      String relative = uri.getRawPath() == null ? "" : uri.getRawPath();
      if (uri.getRawQuery() != null)
      {
        relative += "?" + uri.getRawQuery();
      }
      if (uri.getRawFragment() != null)
      {
        relative += "#" + uri.getRawFragment();
      }
      relativeUri = new URI(relative);
      return relativeUri;
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Returns the absolute URI, based on the link's base URI supplier (see {@link #of(URI, Supplier)}). If no
   * base URI is configured, the URI itself is returned.
   *
   * @return the absolute URI (or the URI itself if no base URI is configured)
   * @see #toUri()
   */
  @PublicAPI
  public URI toAbsoluteUri()
  {
    // The supplier is queried on every call and never cached, so a changing base is picked up each
    // time.
    if (baseUriSupplier == null || uri.isAbsolute())
    {
      return uri;
    }
    URI baseUri = baseUriSupplier.get();
    // A supplier that yields null falls back to the relative URI instead of failing.
    if (baseUri == null)
    {
      return uri;
    }
    // resolve relative URIs (this is the inverse of relativize())
    return baseUri.resolve(uri);
  }

  /**
   * Adds (or overrides) a (URL-encoded) query parameter. The basic rule: If there already exists a key-value
   * pair with the same key in the link then the old value is simply replaced with the given value, but if
   * there is no such key, the new key-value pair is simply appended to the other query parameters.
   *
   * @param name the parameter name
   * @param value the parameter value
   * @return the new link object (the link itself remains unchanged)
   * @see URIBuilder#setParameter(String, String)
   */
  @PublicAPI
  public WebLink queryParam(String name, String value)
  {
    // The builder starts from the stored URI, so a relative link stays relative.
    URIBuilder builder = toBuilder()
            .setParameter(name, value);
    // The supplier is carried over so the new link still resolves against the same base. This
    // constructor skips the check in of(URI, Supplier), which is harmless because the supplier is
    // the same.
    return new WebLink(toUri(builder), baseUriSupplier);
  }

  /**
   * Adds or overrides multiple (URL-encoded) query parameters.
   *
   * @param params the parameters
   * @return the new link object (the link itself remains unchanged)
   * @see #queryParam(String, String)
   */
  @PublicAPI
  public WebLink queryParams(Map<String, String> params)
  {
    URIBuilder builder = toBuilder();
    // Parameters are applied in the map's iteration order, and a later entry overwrites an earlier
    // one with the same name.
    for (Map.Entry<String, String> entry : params.entrySet())
    {
      builder.setParameter(entry.getKey(), entry.getValue());
    }
    return new WebLink(toUri(builder), baseUriSupplier);
  }

  private URIBuilder toBuilder()
  {
    return new URIBuilder(uri);
  }

  private URI toUri(URIBuilder builder)
  {
    try
    {
      return builder.build();
    }
    catch (URISyntaxException ex)
    {
      // Wrapped as unchecked because the URI came from a valid URI plus parameters.
      throw new IllegalStateException(ex);
    }
  }

}
