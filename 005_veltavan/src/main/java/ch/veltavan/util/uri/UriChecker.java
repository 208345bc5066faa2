package ch.veltavan.util.uri;

import java.net.URI;

/**
 * Checks whether a redirect target is safe to navigate to.
 * <p>
 * Redirect targets that are not safe must be rejected by the application, e.g. by
 * falling back to a rejection page, or by ignoring the targeted redirect.
 * <p>
 * A redirect is considered safe if it either:
 * <ul>
 *   <li>is a root-relative path (e.g. "/Foo/bar.html") that does not resolve to a scheme-relative URI
 *       (e.g. starting with "//" or a backslash)</li>
 *   <li>is an absolute HTTP(S) URL that shares the same origin (scheme, host and port) as a given
 *       current resource</li>
 * </ul>
 * <p>
 * The following example illustrates the intended usage, typically within a servlet or JSF managed bean:
 * 
 * <pre>
 * <code>
 *   String targetedUrl = request.getParameter("redirectTo");
 *   String currentUrl = request.getRequestURL().toString();
 *   if (UriChecker.isSafeRedirect(targetedUrl, currentUrl))
 *   {
 *     response.sendRedirect(targetedUrl);
 *   }
 *   else
 *   {
 *     // some rejection feedback
 *   }
 * </code>
 * </pre>
 */
public final class UriChecker
{
  /**
   * Only static checks; not meant to be instantiated.
   */
  private UriChecker()
  {
    // static checker
  }

  /**
   * Checks whether an URL is relative (no hostname/scheme).
   * 
   * @param url the URL to check, no proper URI, e.g. "http://www.company.example"
   * @return true it it is a relative URL.
   * @deprecated For redirect use-cases use {@link #isSafeRedirect(String, String)} or
   *             {@link #isSafeRedirect(URI, URI)} instead.
   */
  @Deprecated(since = "14.0")
  public static boolean isRelative(String url)
  {
    return isSafeRootRelativeRedirect(url);
  }

  /**
   * Checks whether an URI is relative (no hostname/scheme).
   * 
   * @param uri the uri to check
   * @return true it it is relative.
   * @deprecated For redirect use-cases use {@link #isSafeRedirect(String, String)} or
   *             {@link #isSafeRedirect(URI, URI)} instead.
   */
  @Deprecated(since = "14.0")
  public static boolean isRelative(URI uri)
  {
    // Unlike the String overload, this cannot see raw input; it only checks toString and the
    // decoded path.
    return isSafeRootRelativeRedirect(uri);
  }

  /**
   * Checks whether a redirect target is safe to navigate to, from a given current resource.
   * <p>
   * The current resource is only used to validate <b>absolute</b> redirect targets.
   * Root-relative redirect targets are always safe, even without a current resource:
   * 
   * <pre>
   * isSafeRedirect("/some/path", null) == true
   * </pre>
   * 
   * Absolute redirect targets must be HTTP(S) URLs and share the same origin as the current resource:
   * 
   * <pre>
   * isSafeRedirect("https://myhost/some/path", "https://myhost/another/path") == true
   * isSafeRedirect("https://otherhost/some/path", "https://myhost/another/path") == false
   * isSafeRedirect("https://myhost/some/path", null) == false The current resource cannot be ignored
   * </pre>
   * 
   * Malformed inputs are rejected rather than passed through:
   * A {@code null}, empty, or blank redirect target, as well as one that cannot be parsed as a URI,
   * is reported as not safe.
   * The same applies to ambiguous raw syntax that real browsers normalize to a scheme-relative URI
   * (e.g. "/\host/path", "\\host\path", "//host/path"), which could otherwise be used to smuggle a
   * redirect to another origin past the check.
   * The current resource string is only ever parsed, it is never fetched. An invalid current
   * resource therefore only affects the absolute same-origin check, root-relative targets stay
   * valid, but a same-origin absolute target is reported as not safe and must be rejected.
   *   <pre>
   * String redirectTo = request.getParameter("redirectTo");
   * String currentUrl = request.getRequestURL().toString();
   * if (isSafeRedirect(redirectTo, currentUrl))
   * {
   *   response.sendRedirect(redirectTo);
   * }
   * else
   * {
   *   // some rejection feedback
   * }
   *   </pre>
   * 
   * @param redirectTargetUrl the target the user wants to be redirected to, e.g. "/site/main.html"
   * @param currentUrl the current, full URL of the requested resource, e.g. "http://host.example:8080/site/main.html"
   * @return true whether the redirect target is safe to navigate to, false otherwise
   * @see #isSafeRedirect(URI, URI)
   * @see #isSafeRootRelativeRedirect(String)
   */
  public static boolean isSafeRedirect(String redirectTargetUrl, String currentUrl)
  {
    // Parsing comes first: a null or blank target yields null here, and the short-circuit keeps
    // hasUnsafeRawSyntax from ever receiving null.
    var target = parse(redirectTargetUrl);
    if (target != null && !hasUnsafeRawSyntax(redirectTargetUrl))
    {
      // An unparseable or blank current URL becomes null. Root-relative targets still pass, but
      // every absolute target then fails.
      var current = parse(currentUrl);
      return isSafeRedirect(target, current);
    }
    return false;
  }

  /**
   * Checks whether a redirect target URI is safe to navigate to.
   * 
   * @param redirectTargetUri the target the user wants to be redirected to
   * @param currentUri the current full URI of the requested resource
   * @return true whether the redirect target is safe to navigate to, false otherwise
   * @see #isSafeRedirect(String, String)
   */
  public static boolean isSafeRedirect(URI redirectTargetUri, URI currentUri)
  {
    if (redirectTargetUri == null)
    {
      return false;
    }
    // Checked before the origin test so a root-relative target needs no current URI.
    if (isSafeRootRelativeRedirect(redirectTargetUri))
    {
      return true;
    }
    // Both URIs must be http(s) with a host and no user info before origins are compared. isHttp
    // also guarantees the non-null scheme and host that sameOrigin dereferences.
    if (currentUri != null &&
        isHttp(redirectTargetUri) && isHttp(currentUri) &&
        sameOrigin(redirectTargetUri, currentUri))
    {
      return true;
    }
    return false;
  }

  /**
   * Checks whether a redirect target is a safe, root relative navigation which can never be
   * scheme-relative like these examples:
   * 
   * <pre>
   * "/some/path" == true
   * "//other.host/path" == false
   * "/\other.host/path" == false
   * "/%5chost/path" == false
   * </pre>
   * 
   * Malformed inputs are rejected rather than passed through:
   * A {@code null}, empty, or blank value, as well as one that cannot be parsed as a URI, makes
   * this method return false.
   * The same applies to ambiguous raw syntax that real browsers normalize to a scheme-relative URI
   * (e.g. "/\host/path"), which could otherwise be used to smuggle a redirect to another origin.
   * Because every value that passes this method starts with a single "/" and contains no
   * backslash, the value returned by {@link URI#toString()} and the value passed in are
   * identical, all info is already included, no string information gets lost. So
   * use this as the tested input afterwards.
   * 
   * @param redirectTargetUrl the redirect target, e.g. "/site/main.html?t=1"
   * @return true whether the redirect target is safe to navigate to, false otherwise
   * @see #isSafeRootRelativeRedirect(URI)
   * @see #isSafeRedirect(String, String)
   * @see #isRelative(String)
   */
  public static boolean isSafeRootRelativeRedirect(String redirectTargetUrl)
  {
    var target = parse(redirectTargetUrl);
    if (target != null &&
        !hasUnsafeRawSyntax(redirectTargetUrl) &&
        isSafeRootRelativeRedirect(target))
    {
      return true;
    }
    return false;
  }

  /**
   * Checks whether a redirect target URI is a safe, root relative navigation which can never be
   * scheme-relative like these examples:
   * 
   * <pre>
   * "/some/path" == true
   * "//other.host/path" == false
   * </pre>
   * 
   * the value returned by {@link URI#toString()} and the uri itself are
   * identical, all info is already included, no string information gets lost. So
   * use the result afterwards using java.net.URI#toString().
   * 
   * @param redirectTargetUri the target uri
   * @return true whether the redirect target uri is safe to navigate to, false otherwise
   * @see #isSafeRootRelativeRedirect(String)
   * @see #isSafeRedirect(String, String)
   * @see #isRelative(URI)
   */
  public static boolean isSafeRootRelativeRedirect(URI redirectTargetUri)
  {
    /**
     * the path and the whole string value <em>must</em> be root relative sol not "%5c" are allowd
     * as this is converted and included by Java in
     * then toString as %5c shall be transparent and
     * then this target makes it to the user agent and used there without Java beeing the guardian anymore
     */
    if (redirectTargetUri != null &&
        isRootRelativePath(redirectTargetUri.toString()) &&
        isRootRelativePath(redirectTargetUri.getPath()))
    {
      // Both forms must pass. For example, "/%5chost/path" keeps "%5c" in toString() and passes
      // that test, but getPath() decodes it to "/\host/path", which fails on the backslash.
      return true;
    }
    return false;
  }

  /**
   * Rejects a redirect target that is no safe root relative navigation, see
   * {@link #isSafeRootRelativeRedirect(URI)}.
   * 
   * @param redirectTargetUri the target uri
   * @throws IllegalArgumentException if the target is not safe to navigate to
   */
  public static void checkUrl(URI redirectTargetUri)
  {
    if (!isSafeRootRelativeRedirect(redirectTargetUri))
    {
      throw new IllegalArgumentException("Redirect target '" + redirectTargetUri + "' is not safe to navigate to.");
    }
  }

  /**
   * Accepts a single leading "/", with "/" alone being valid. Rejects null, "//x", "x/y" and
   * anything containing a backslash.
   */
  private static boolean isRootRelativePath(String path)
  {
    return path != null &&
        path.startsWith("/") &&
        !path.startsWith("//") &&
        path.indexOf('\\') < 0;
  }

  /**
   * Precondition: url is not null. Callers only reach this after parse returned a URI.
   */
  private static boolean hasUnsafeRawSyntax(String url)
  {
    // Browsers normalize separators like '\' to '/', so a parsed URI cannot reveal that a raw "/\host" (or, in case
    // empty, an '\\host', or a scheme-relative "//host") actually navigates to another host. Reject such raw forms
    // before parsing/normalization.
    return url.startsWith("//") || url.indexOf('\\') >= 0;
  }

  /**
   * The scheme is compared case-insensitively, so "HTTPS" counts. getHost() is null for forms like
   * "http:/path" or "http:foo", which are rejected.
   */
  private static boolean isHttp(URI uri)
  {
    var scheme = uri.getScheme();
    return scheme != null &&
        ("http".equalsIgnoreCase(scheme) ||
            "https".equalsIgnoreCase(scheme)) &&
        uri.getHost() != null &&
        // A redirect target must not name an origin via authority user info
        // ("https://example.com@evil.example/path"). Such a targets get rejected.
        uri.getRawUserInfo() == null;
  }

  private static boolean sameOrigin(URI a, URI b)
  {
    return a.getScheme().equalsIgnoreCase(b.getScheme()) &&
        a.getHost().equalsIgnoreCase(b.getHost()) &&
        port(a) == port(b);
  }

  public static int port(URI uri)
  {
    if (uri.getPort() != -1)
    {
      return uri.getPort();
    }
    return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
  }

  private static URI parse(String url)
  {
    // Null and whitespace-only input count as unparseable rather than as an empty relative URI.
    if (url == null || url.isBlank())
    {
      return null;
    }
    try
    {
      return URI.create(url);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }

}
