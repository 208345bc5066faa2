package ch.veltavan.ivy.model.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.value.impl.WebLinkImpl;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Models a web link or URL.
 *
 */
@PublicAPI
public interface WebLink
{
  /**
   * Creates a new WebLink based on an absolute or relative uri string.
   *
   * @param uri
   *          the absolute or relative uri string
   * @return new instance of the created WebLink based on the uri string.
   */
  public static WebLink of(String uri)
  {
    // URI.create throws IllegalArgumentException for a string that is not a valid URI. No base
    // supplier is stored, so a relative string stays relative: getAbsolute returns it unchanged.
    return WebLinkImpl.of(uri);
  }

  /**
   * Creates a new WebLink based on an absolute or relative {@link URI}.
   *
   * @param uri
   *          the absolute or relative URI
   * @return new instance of the created WebLink based on the URI.
   */
  public static WebLink of(URI uri)
  {
    // No base supplier is stored here either. toAbsoluteUri returns a relative URI as it is, and
    // toRelativeUri strips scheme and authority only from an absolute one.
    return WebLinkImpl.of(uri);
  }

  /**
   * Creates a new WebLink based on a relative {@link URI}
   * <p>
   * Will resolve the <code>baseUriSupplier</code> if a path of the URI is requested.</br>
   * If the given uri is absolute, the baseUrl supplier is not used.</br>
   * If the given uri is relative, but the <code>baseUriSupplier</code> is <code>null</code>, an
   * {@link IllegalArgumentException} is thrown.
   * </p>
   *
   * @param relativeUri
   * @param baseUriSupplier
   *          a function that provides the absolute base URI which might be used to resolve the
   *          given uri to an absolute URI.
   * @return new instance of the created WebLink based on the uri string.
   */
  public static WebLink of(URI relativeUri, Supplier<URI> baseUriSupplier)
  {
    // An absolute URI is accepted with a null supplier. The supplier is not cached: it is called
    // each time an absolute form is requested. If it returns null, the relative URI is returned
    // unchanged. Equality ignores the supplier and compares only the URI.
    return WebLinkImpl.of(relativeUri, baseUriSupplier);
  }

  /**
   * Gets an unencoded string that represents the web link or URL.
   *
   * @return an unencoded string that represents the web link or URL
   * @see #toString()
   */
  @PublicAPI
  public String get();

  /**
   * Gets the relative unencoded string that represents the relative web link or resource.
   *
   * @return the relative unencoded string that represents the relative web link or resource
   *
   */
  @PublicAPI
  public String getRelative();

  /**
   * Gets the relative encoded string that represents the relative web link or resource.
   *
   * @return the relative encoded string that represents the relative web link or resource
   *
   */
  @PublicAPI
  public String getRelativeEncoded();

  /**
   * Gets the absolute unencoded string that represents the absolute web link or resource.
   *
   * @return the absolute unencoded string that represents the absolute web link or resource
   *
   */
  @PublicAPI
  public String getAbsolute();

  /**
   * Gets the absolute encoded string that represents the absolute web link or resource.
   *
   * @return the absolute encoded string that represents the absolute web link or resource
   *
   */
  @PublicAPI
  public String getAbsoluteEncoded();

  /**
   * Gets the URI of the weblink
   *
   * @return uri of the weblink
   */
  @PublicAPI
  public URI toUri();

  /**
   * Gets the URI of the relative weblink.</br>
   * If the web link is already relative, a URI to the provided path is returned.<br>
   * If the web link is absolute, scheme and authority are removed and only path, query and
   * fragment are kept.
   *
   * @return relative URI of the weblink
   */
  @PublicAPI
  public URI toRelativeUri();

  /**
   * Gets the URI of the absolute weblink.<br>
   * If the web link is absolute, a URI to the provided path is returned.
   *
   * @return absolute URI of the weblink
   */
  @PublicAPI
  public URI toAbsoluteUri();

  /**
   * Adds a query param to the URI of the weblink
   *
   * @param key
   * @param value
   * @return weblink with query param
   */
  @PublicAPI
  public WebLink queryParam(String key, String value);

  /**
   * Adds query params to the URI of the weblink
   *
   * @param params
   * @return weblink with query params
   */
  @PublicAPI
  public WebLink queryParams(Map<String, String> params);

  /**
   * Defines an empty WebLink.
   */
  @PublicAPI
  public WebLink EMPTY = WebLinkImpl.EMPTY;
}
