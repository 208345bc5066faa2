package ch.veltavan.ivy.webserver.internal.request;

import ch.veltavan.ivy.request.RequestExtension;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The path info of a request split into its parts, which can be read one after another.
 */
public class RequestPath
{
  private final String[] parts;
  /**
   * Read position shared by all callers of the cached per-request instance.
   */
  private int nextPart = 0;

  static final Function<HttpServletRequest, RequestPath> MAPPER = RequestPath::new;

  private RequestPath(HttpServletRequest request)
  {
    String pathInfo = request.getPathInfo();
    if (StringUtils.isNotBlank(pathInfo))
    {
      // Empty segments are dropped, e.g. "/app//user/" gives ["app", "user"].
      parts = StringUtils.split(pathInfo, "/");
    }
    else
    {
      parts = ArrayUtils.EMPTY_STRING_ARRAY;
    }
  }

  /**
   * Read and return the next RequestPart and step to the next one. Note that this
   * might be null as this will also be a valid request path. E.g. "app/user/" would be split into
   * "app" and "user" but no third null value. Use #countParts() to check
   * if a part really exists.
   *
   * @return the next request part
   */
  public String getNextPart()
  {
    String part = peekPart(nextPart);
    // Advanced even past the end, so further calls keep returning null.
    nextPart++;
    return part;
  }

  /**
   * Read the n-th distinct RequestPart. Note that this
   * might be null as this will also be a valid request path. E.g. "app/user/" would be split into
   * "app" and "user" but no third null value. Use #countParts() to check
   * if a part really exists.
   *
   * @param partNr 0 to count parts -1
   * @return the n-th requested path part
   */
  public String peekPart(int partNr)
  {
    // Indexes past the end return null instead of throwing.
    if (parts.length <= partNr)
    {
      return null;
    }
    return parts[partNr];
  }

  /**
   * Get the last part of this request path.
   * @return the last request path part.
   */
  public String getLastPart()
  {
    // Ignores the read position and returns null for an empty path.
    if (parts.length < 1)
      return null;
    return parts[parts.length-1];
  }

  /**
   * @return all remaining request path String
   */
  public String getRemaining()
  {
    StringBuilder builder = new StringBuilder();
    // Rejoined with single slashes and no leading or trailing slash, e.g. ["app","user","x"] after
    // one getNextPart gives "user/x".
    for (int pos = nextPart; pos < parts.length; pos++)
    {
      if (builder.length() > 0)
      {
        builder.append("/");
      }
      builder.append(parts[pos]);
    }
    return builder.toString();
  }

  public boolean endsWith(String extension)
  {
    if (ArrayUtils.isEmpty(parts))
    {
      return false;
    }
    String lastPart = parts[parts.length - 1];
    // A case-sensitive suffix match on the last part, independent of the read position.
    return lastPart.endsWith(extension);
  }

  public boolean endsWith(RequestExtension extension)
  {
    return endsWith(extension.getExtension());
  }

  /**
   * @return the number of distinct request parts
   */
  public int countParts()
  {
    return parts.length;
  }
}
