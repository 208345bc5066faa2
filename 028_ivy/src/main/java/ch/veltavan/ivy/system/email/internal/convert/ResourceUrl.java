/*
 * Wraps a URL referenced from HTML after trimming it and removing one pair of matching surrounding
 * quotes. It then answers questions about that URL: whether it must be embedded, whether its
 * extension is an image or CSS type usable from CSS, and what its bare file name is. Instances
 * come only from create, or from createAndRemoveLocalHost, which also reduces an absolute URL that
 * points at a local host address to its path.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import ch.veltavan.util.net.NetworkUtil;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * URL to a resource referenced by the html
 */
public class ResourceUrl
{
  /**
   * Compared against the lower-cased extension, so upper-case extensions such as PNG also match.
   */
  private static final List<String> SUPPORTED_CSS_LINKED_URL_EXTENSIONS = List.of("png", "gif", "jpeg", "jpg", "jpe", "bmp", "xbm", "css", "svg");

  private final String url;

  private ResourceUrl(String url)
  {
    this.url = url;
  }

  static ResourceUrl create(String url)
  {
    var cleanUrl = cleanUrl(url);
    return new ResourceUrl(cleanUrl);
  }

  static ResourceUrl createAndRemoveLocalHost(String url)
  {
    var cleanUrl = cleanUrl(url);
    var cleanUrlWithoutLocalhost = removeLocalHost(cleanUrl);
    return new ResourceUrl(cleanUrlWithoutLocalhost);
  }

  private static String removeLocalHost(String url)
  {
    var pos = url.indexOf("://");
    if (pos >= 0)
    {
      var newUrl = url.substring(pos+3, url.length());
      for (var localhost : NetworkUtil.LOCAL_HOST_ADDRESSES)
      {
        // Only the URL is lower-cased here, so a match needs the entries in
        // NetworkUtil.LOCAL_HOST_ADDRESSES to be lower case.
        if (newUrl.toLowerCase().startsWith(localhost))
        {
          pos = newUrl.indexOf('/', localhost.length());
          if (pos >= 0)
          {
            return newUrl.substring(pos);
          }
        }
      }
      return url;
    }
    return url;
  }

  private static String cleanUrl(String url)
  {
    return removeQuotes(StringUtils.trimToEmpty(url));
  }

  private static String removeQuotes(String url)
  {
    // Quotes are removed only when both ends carry the same quote character, and only one pair is
    // removed.
    if ((url.startsWith("\"") && url.endsWith("\"")) || (url.startsWith("'") && url.endsWith("'")))
    {
      url = url.substring(1, url.length()-1);
    }
    return url;
  }

  String url()
  {
    return url;
  }

  boolean needsToBeEmbedded()
  {
    if (isRelative() && !isDataUrl())
    {
      // relative and not data url
      return true;
    }
    return false;
  }

  private boolean isDataUrl()
  {
    return StringUtils.startsWith(url, "data:");
  }

  boolean isRelative()
  {
    if (!url.startsWith("http://") && !url.startsWith("https://"))
    {
      return true;
    }
    return false;
  }

  boolean isSupportedInCss()
  {
    // Example: "img/Logo.PNG?v=2" gives "Logo.PNG", then the extension "png", so the result is
    // true. A name without an extension yields "", which is not in the list.
    var withoutQuery = StringUtils.substringBefore(url, "?");
    if (withoutQuery.contains("/"))
    {
      withoutQuery = StringUtils.substringAfterLast(withoutQuery, "/");
    }
    var extension = FilenameUtils.getExtension(withoutQuery).toLowerCase();
    return SUPPORTED_CSS_LINKED_URL_EXTENSIONS.contains(extension);
  }

  String filename()
  {
    // Example: "a/b/c.png?x=1" gives "c.png". The text after the last '/' is taken first, and the
    // query is cut off after that.
    String filename = this.url;
    if (filename.indexOf('/') >= 0)
    {
      filename = filename.substring(filename.lastIndexOf('/')+1);
    }
    int pos = filename.indexOf('?');
    if (pos >= 0)
    {
      filename = filename.substring(0, pos);
    }
    return filename;
  }

  @Override
  public String toString()
  {
    return this.url;
  }

}
