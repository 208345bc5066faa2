package ch.veltavan.util.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class UriBuilder
{
  private String authority;
  private String scheme;
  private final List<String> pathSegments = new LinkedList<>();
  private final Map<String, String> queryParams = new LinkedHashMap<>();

  /**
   * Instances are obtained only through the create methods.
   */
  private UriBuilder()
  {
  }
  
  public UriBuilder path(String part)
  {
    var partClean = StringUtils.strip(part, "/");
    if (StringUtils.isBlank(partClean))
    {
      return this;
    }
    pathSegments.add(partClean);
    return this;
  }

  public UriBuilder authority(String uriAuthority)
  {
    this.authority = uriAuthority;
    return this;
  }

  public UriBuilder scheme(String uriScheme)
  {
    this.scheme = uriScheme;
    return this;
  }

  public UriBuilder queryParam(String name, String value)
  {
    // A repeated name replaces the old value but keeps its first position in the query.
    queryParams.put(name, value);
    return this;
  }

  public UriBuilder queryParam(String name, long value)
  {
    return queryParam(name, String.valueOf(value));
  }

  public UriBuilder queryParams(Map<String, String> params)
  {
    for (var entry : params.entrySet())
    {
      queryParam(entry.getKey(), entry.getValue());
    }
    return this;
  }

  private String toPath()
  {
    // The "/" prefix is written even for no segments, so ["a","b"] gives "/a/b" and an empty list
    // gives "/".
    return pathSegments.stream().collect(Collectors.joining("/", "/", ""));
  }

  public URI toUri()
  {
    try
    {
      // The query is left out here and appended afterwards because it is already percent-encoded,
      // and this constructor would quote its '%' signs again.
      var uri = new URI(scheme, authority, toPath(), null, null);
      var query = toQuery();
      return query == null ? uri : new URI(uri.toString() + "?" + query);
    }
    catch (URISyntaxException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  private String toQuery()
  {
    if (queryParams.isEmpty())
    {
      return null;
    }

    StringBuilder query = new StringBuilder();
    for (var entry : queryParams.entrySet())
    {
      String name = entry.getKey();
      String value = entry.getValue();
      if (query.length() > 0)
      {
        query.append("&");
      }
      query.append(encode(name));
      // A null or empty value writes the name alone, as "y" rather than "y=".
      if (StringUtils.isNotEmpty(value))
      {
        query.append("=").append(encode(value));
      }
    }
    return query.toString();
  }
  
  public static UriBuilder create()
  {
    return new UriBuilder();
  }

  public static UriBuilder create(URI baseUri)
  {
    // Only scheme, authority and path are copied, so any query or fragment of baseUri is dropped;
    // a null path is skipped by path.
    return new UriBuilder()
            .scheme(baseUri.getScheme())
            .authority(baseUri.getAuthority())
            .path(baseUri.getPath());
  }

  /**
   * Encodes a String parameter using the UTF-8 charset for URI encoding.
   *
   * @param parameter to encode
   * @return encoded parameter
   */
  private static String encode(String parameter)
  {
    // Form encoding turns a space into "+" and reserved characters into escapes, so "a b&c"
    // becomes "a+b%26c".
    return URLEncoder.encode(parameter, StandardCharsets.UTF_8);
  }
  
}
