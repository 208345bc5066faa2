package ch.veltavan.ivy.model.value;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.SimpleValueObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.http.client.utils.URIBuilder;

@PublicAPI(IvyScriptVisibility.NOVICE)
public class WebLink extends SimpleValueObject<String> {

  /**
   * The wrapped string value is uri.toString(), so equality and hashing depend only on the uri,
   * never on the supplier.
   */
  private final URI uri;
  private final transient Supplier<URI> baseUriSupplier;
  /**
   * Lazily filled by toRelativeUri, and only for absolute uris.
   */
  private URI relativeUri;

  /**
   * Creates a new model web link value.
   * <p>
   * Values must be provided as an encoded string, you may use ivyScript's <code>generateUrlPathSegment</code>
   * or creates a valid URI first. Note that valid absolute URI's will only be valid if scheme, host and port meet the URI syntax: 
   * do not use underscores in the host part, for example. As well the port number is restricted to <code>65535</code>
   * 
   * @param absoluteUri in encoded format
   */
  @Deprecated(since="10.0") // use static of(..)
  public WebLink(String absoluteUri) {
    super(absoluteUri);
    // A malformed string fails here with IllegalArgumentException from URI.create, after super has
    // already rejected null.
    this.uri = URI.create(getValue());
    this.baseUriSupplier = null;
  }
  
  private WebLink(URI uri) {
    super(uri.toString());
    this.uri = uri;
    // Without a supplier, toAbsoluteUri returns the uri unchanged, even when it is relative.
    this.baseUriSupplier = null;
  }
  
  private WebLink(URI uri, Supplier<URI> baseUriSupplier) {
    super(uri.toString());
    this.uri = uri;
    this.baseUriSupplier = baseUriSupplier;
  }
  
  /**
   * Create a new WebLink from an encoded URI
   * 
   * @param uri encoded uri to create the weblink from
   * @return new weblink with the scheme, host and path set from the provided uri string
   */
  public static WebLink of(String uri) {
    return new WebLink(uri);
  }
  
  /**
   * Create a new WebLink from an URI
   * 
   * @param uri to base the weblink on
   * @return new weblink with the scheme, host and path set from the provided URI
   */
  public static WebLink of(URI uri) {
    return new WebLink(uri);
  }
  
  /**
   * Create a new WebLink from an URI
   * <p>
   * The <code>baseUri</code> is used to resolve the server informations
   * from the currently active request and the current <code>basePath</code>.
   * With the help of the supplier scheme, host and port can be used in the link
   * 
   * @param relativeUri  with or without leading slash as the relative part of the requested uri on the server base
   * @param baseUriSupplier to the active request envirnoment where the request reached our application
   * @return link
   */
  public static WebLink of(URI relativeUri, Supplier<URI> baseUriSupplier) {
    // A relative uri needs a supplier to become absolute later. An absolute uri is accepted with
    // or without one. A null relativeUri fails here with NullPointerException.
    if (baseUriSupplier == null && !relativeUri.isAbsolute()) {
      throw new IllegalArgumentException("A 'baseUriSupplier' is needed for the given relative url:  "
              + relativeUri);
    }
    return new WebLink(relativeUri, baseUriSupplier);
  }
  
  /**
   * Get the <code>String</code> representation of this weblink.
   * This is the shortest form of the link that can be created.
   * 
   * @return link as a relative string if it is not absolute
   * @see #getRelative()
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public String get() {
    return toString();
  }
  
  /**
   * Get the <code>String</code> representation of this weblink in a relative form.
   * This is the <code>path</code>, <code>query</code> and <code>fragment</code> part.
   * 
   * @return relative string representation
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public String getRelative() {
    return toRelativeUri().toString();
  }
  
  /**
   * Get the <code>String</code> representation of this weblink in a relative, and encoded form.
   * This is the <code>path</code>, <code>query</code> and <code>fragment</code> part.
   * 
   * @return relative encoded string representation
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public String getRelativeEncoded() {
    return toRelativeUri().toASCIIString();
  }
  
  /**
   * Get the <code>String</code> representation of this weblink in an absolute form.
   * This is the alwys the <code>scheme</code>, containing at least <code>://</code> and the <code>host</code>,
   * while this is followed by an optional <code>port</code>, followed by the <code>path</code>,
   * <code>query</code> and <code>fragment</code> part. 
   * 
   * @return absolute string representation
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public String getAbsolute() {
    return toAbsoluteUri().toString();
  }
  
  /**
   * Get the <code>String</code> representation of this weblink in an absolute, and encoded form.
   * This is the alwys the <code>scheme</code>, containing at least <code>://</code> and the <code>host</code>,
   * while this is followed by an optional <code>port</code>, followed by the <code>path</code>,
   * <code>query</code> and <code>fragment</code> part.
   * 
   * @return absolute encoded string representation
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public String getAbsoluteEncoded() {
    return toAbsoluteUri().toASCIIString();
  }
  
  /**
   * Get the <code>URI</code> representation of this weblink.
   * This is the shortest form of the link that can be created.
   * 
   * @return uri as a relative or absolute uri depending on the link
   * @see #toRelativeUri()
   * @see #toAbsoluteUri()
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public URI toUri() {
    return uri;
  }
  
  /**
   * Get the <code>URI</code> representation of this weblink in a relative form.
   * This is the <code>path</code>, <code>query</code> and <code>fragment</code> part.
   * 
   * @return uri as a relative uri with or without leading slash
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public URI toRelativeUri() {
    if (relativeUri != null) {
      return relativeUri;
    }
    // Relative uris are returned as they are and are not cached.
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
      relativeUri = new URI(relative);
      return relativeUri;
    }
    catch (URISyntaxException ex) { // can never happen
      throw new IllegalStateException(ex);
    }
  }
  
  /**
   * Get the <code>URI</code> representation of this weblink in an absolute form.
   * This is the alwys the <code>scheme</code>, containing at least <code>://</code> and the <code>host</code>,
   * while this is followed by an optional <code>port</code>, followed by the <code>path</code>,
   * <code>query</code> and <code>fragment</code> part. 
   * The scheme, server and port is resolved from the current request environment.
   * 
   * @return absolute uri
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  public URI toAbsoluteUri() {
    // The supplier is asked on every call and the result is not cached, so the base follows the
    // current request.
    if (baseUriSupplier != null && !uri.isAbsolute()) {
      URI baseUri = baseUriSupplier.get();
      if (baseUri == null) {
        // With no base available the result stays relative, so callers cannot rely on an absolute
        // uri.
        return uri;
      }
      return baseUri.resolve(uri);
    }
    return uri;
  }
  
  /**
   * Creates a new weblink
   * <p>
   * Query parameters are only added here once. If one exists at the base model and
   * was already set as query parameter, it is only replaced here - not added.
   * </p>
   * 
   * @param name param name
   * @param value content
   * @return the new model web link
   */
  @PublicAPI(IvyScriptVisibility.NOVICE)
  public WebLink queryParam(String name, String value) {
    // setParameter replaces every existing value of the name instead of appending. The copy keeps
    // the supplier so relative links still resolve, and this link stays unchanged.
    URIBuilder builder = toBuilder().setParameter(name, value);
    return new WebLink(toUri(builder), baseUriSupplier);
  }

  @PublicAPI(IvyScriptVisibility.NOVICE)
  public WebLink queryParams(Map<String, String> params) {
    URIBuilder builder = toBuilder();
    // Entries are applied in map iteration order. A null map fails with NullPointerException.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.setParameter(entry.getKey(), entry.getValue());
    }
    return new WebLink(toUri(builder), baseUriSupplier);
  }
  
  private URIBuilder toBuilder() {
    return new URIBuilder(uri);
  }
  
  /**
   * Converts the checked URISyntaxException into an unchecked one so the fluent query methods need
   * no throws clause.
   */
  private URI toUri(URIBuilder builder) {
    try {
      return builder.build();
    }
    catch (URISyntaxException ex) {
      throw new IllegalStateException(ex); // can never happen
    }
  }
}
