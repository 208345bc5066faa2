/*
 * Builds a child URI by joining an extension onto a base URI, and rejects any result that leaves
 * the base path. For hierarchical URIs, append joins the two paths with a single slash and merges
 * both queries with &. It then rebuilds and normalizes the URI, restores a UNC-style prefix on
 * file URIs when normalization removed it, and finally checks containment. The class also reports
 * whether a file URI names an existing directory.
 */
package ch.veltavan.util.net;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class UriUtil
{
  private static final String UNC_PREFIX = "//";
  private static final String SCHEME_FILE = "file";

  /**
   * Appends an extension to a base uri.
   * <p>
   * Keeps query and composes path between base and
   * extension with = or != slashes.
   *
   * @param baseUri
   * @param extension
   * @return extended uri (always child of base uri)
   * @throws RuntimeException if the extended uri does not contain the whole base uri
   */
  public static URI append(URI baseUri, String extension)
  {
    try
    {
      String basePath = baseUri.getPath();
      // An opaque URI such as mailto:x has no path, so it is handled by a plain join of the
      // scheme-specific part, with no query merge, normalization or containment check.
      if (basePath == null)
      {
        return appendOpaque(baseUri, extension);
      }

      // A leading slash is added and the text is parsed as a URI, so text after ? becomes its
      // query: 'sub?x=1' gives path '/sub' and query 'x=1'.
      URI extensionUri = toExtensionUri(extension);
      String notNormalizedPath = appendPath(basePath, extensionUri.getPath());
      String query = appendQuery(baseUri.getQuery(), extensionUri.getQuery());
      // Scheme, user info, host, port and fragment all come from the base, and this constructor
      // quotes characters that are illegal in the path or query.
      URI result = new URI(baseUri.getScheme(), baseUri.getUserInfo(), baseUri.getHost(), baseUri.getPort(), notNormalizedPath, query, baseUri.getFragment());

      result = result.normalize();
      // A rebuild is needed only for file URIs whose joined path began with // and whose
      // normalized path no longer does.
      if (shouldCreateUNCUri(baseUri, notNormalizedPath, result.getPath()))
      {// fix uri normalize
        result = createUNCUri(result);
      }
      return checkBasePath(baseUri, result);
    }
    catch (URISyntaxException e)
    {
      throw new RuntimeException(e);
    }
  }

  private static boolean shouldCreateUNCUri(URI baseUri, String notNormalizedPath, String resultPath)
  {
    if (!isFileURI(baseUri))
    {
      return false;
    }
    if (notNormalizedPath != null && notNormalizedPath.startsWith(UNC_PREFIX))
    {
      if (resultPath != null && resultPath.startsWith(UNC_PREFIX))
      {
        return false; // already UNC
      }
      return true; // need to create UNC
    }
    return false; // fine no UNC;
  }

  private static boolean isFileURI(URI uri)
  {
    return SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
  }

  private static URI createUNCUri(URI uri) throws URISyntaxException
  {
    return new URI(uri.getScheme(), ensureUNCPath(uri.getSchemeSpecificPart()), uri.getFragment());
  }

  private static String ensureUNCPath(String path)
  {
    // Pads the leading slashes up to four, so '/srv/share' gets three more and becomes
    // '////srv/share', while a path already starting with four slashes gets none.
    int len = path.length();
    StringBuilder result = new StringBuilder(len);
    for (int i = 0; i < 4; i++)
    {
      int at = i;
      if (at >= len || result.length() > 0 || path.charAt(at) != '/')
      {
        result.append('/');
      }
    }
    result.append(path);
    return result.toString();
  }

  public static boolean isFileDirectory(URI uri)
  {
    if (uri == null)
    {
      return false;
    }

    if (!isFileURI(uri))
    {
      return false;
    }

    try
    {
      // File(URI) throws IllegalArgumentException for URIs with an authority, query or fragment,
      // and that case is reported as not a directory.
      File file = new File(uri);
      return file.isDirectory();
    }
    catch (IllegalArgumentException ex)
    {
      return false;
    }
  }

  private static URI toExtensionUri(String extension) throws URISyntaxException
  {
    if (!extension.startsWith("/"))
    {
      extension = "/" + extension;
    }
    return new URI(null, extension, null);
  }

  private static String appendPath(String basePath, String extensionPath)
  {
    String basePathWithRemovedEndSlashes = basePath;
    // One slash is dropped from each side before joining with a single slash, so base '/a/' and
    // extension '/b' give '/a/b', and base '/' gives '/b'.
    if (basePath.endsWith("/"))
    {
      basePathWithRemovedEndSlashes = StringUtils.substringBeforeLast(basePath, "/");
    }
    String extensionPathWithRemovedEndSlashes = extensionPath;
    if (extensionPath.startsWith("/"))
    {
      extensionPathWithRemovedEndSlashes = StringUtils.substringAfter(extensionPath, "/");
    }
    return basePathWithRemovedEndSlashes + '/' + extensionPathWithRemovedEndSlashes;
  }

  private static String appendQuery(String baseQuery, String extensionQuery)
  {
    if (baseQuery == null)
    {
      return extensionQuery;
    }

    if (extensionQuery == null)
    {
      return baseQuery;
    }
    return baseQuery + '&' + extensionQuery;
  }

  private static URI checkBasePath(URI baseUri, URI resultUri)
  {
    // The result is checked against the raw base path and then against the normalized one, which
    // covers bases containing . or ..; base '/a/b' with extension '../c' normalizes to '/a/c' and
    // throws.
    if (isSameOrChildPath(resultUri.getPath(), baseUri.getPath()))
    {
      return resultUri;
    }
    if (isSameOrChildPath(resultUri.getPath(), baseUri.normalize().getPath()))
    {
      return resultUri;
    }
    throw new RuntimeException("Uri '" + resultUri + "' does not contain whole base '" + baseUri + "'");
  }

  private static boolean isSameOrChildPath(String resultPath, String basePath)
  {
    if (Strings.CS.equals(resultPath, basePath))
    {
      return true;
    }
    // The added trailing slash keeps '/ab' from counting as a child of '/a', and the comparison is
    // case-sensitive.
    String prefix = basePath.endsWith("/") ? basePath : basePath + "/";
    return Strings.CS.startsWith(resultPath, prefix);
  }

  private static URI appendOpaque(URI base, String extension) throws URISyntaxException
  {
    String ssp = base.getSchemeSpecificPart();
    // Joins with exactly one slash: when both sides have a slash one is dropped, when neither has
    // one a slash is added, and otherwise the parts are simply concatenated.
    if (ssp.endsWith("/") && extension.startsWith("/"))
    {
      ssp = ssp + extension.substring(1);
    }
    else if (!ssp.endsWith("/") && !extension.startsWith("/"))
    {
      ssp = ssp + '/' + extension;
    }
    else
    {
      ssp = ssp + extension;
    }
    return new URI(base.getScheme(), ssp, base.getFragment());
  }

}
