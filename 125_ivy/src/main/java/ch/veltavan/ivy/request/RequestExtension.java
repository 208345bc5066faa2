package ch.veltavan.ivy.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * These extensions are used to calculate the page type from a request url.
 * <p>
 * <code>UNKNOWN</code> is the default request <code>RequestExtension</code> and will be returned
 * if none of the other matches. The extension and the request will match only if the uri ends with the exact
 * same sequence of characters, ignoring all possible query clauses.
 * </p>
 */
public enum RequestExtension
{
  /**
   * UNKNOWN has no extension and never matches. It is only the fallback returned by
   * getRequestExtension.
   */
  UNKNOWN(null),
  PROCESS_EXTENSION(".ivp"),
  CONTENT_PAGE_EXTENSION(".ivc"),
  JSP_EXTENSION(".jsp"),
  HTML_EXTENSION(".html", ".htm"),
  XHTML_EXTENSION(".xhtml"),
  JNLP_EXTENSION(".jnlp"),
  APPLET_EXTENSION(".applet"),

  OFFLINE_FORM_EXTENSION(".iot");

  private final String extension;
  private final String[] aliases;

  private RequestExtension(String extension, String... aliases)
  {
    this.extension = extension;
    this.aliases = aliases;
  }

  public String getExtension()
  {
    return extension;
  }

  String[] getAliases() {return aliases;}

  /**
   * This method is used to determine the page type from a request url.
   *
   * @param uri the request url
   * @return whether this page has this type or not
   */
  public boolean hasExtension(String uri)
  {
    if (this == UNKNOWN) {
      return false;
    }

    // A null or empty uri never matches, so getRequestExtension returns UNKNOWN for it.
    if (StringUtils.isEmpty(uri)) {
      return false;
    }

    // Only the uri is lower-cased, and all extensions are lower case already. So "/start.IVP"
    // matches PROCESS_EXTENSION.
    String lowerCaseUri = uri.toLowerCase();
    if (lowerCaseUri.endsWith(this.extension)) {
      return true;
    }

    // Otherwise everything from the first '?' and any trailing whitespace is dropped, and the
    // aliases are tried too. For example, "/page.htm?x=1" matches HTML_EXTENSION through ".htm".
    String uriWithoutQuery = removeQueryPart(lowerCaseUri).trim();
    return extensions().stream().anyMatch(uriWithoutQuery::endsWith);
  }

  /**
   * @param uri the request url
   * @return the uri without this extension (or the alias it ends with); unchanged if none matches
   */
  public String removeExtension(String uri)
  {
    String lowerCaseUri = removeQueryPart(StringUtils.defaultString(uri).toLowerCase()).trim();
    for (String ext : this == UNKNOWN ? new ArrayList<String>() : extensions()) {
      if (lowerCaseUri.endsWith(ext)) {
        return uri.substring(0, lowerCaseUri.length() - ext.length());
      }
    }
    return uri;
  }

  private List<String> extensions() {
    ArrayList<String> extensions = new ArrayList<>();
    extensions.add(this.extension);
    extensions.addAll(Arrays.asList(this.aliases));
    return extensions;
  }

  private static String removeQueryPart(String uri)
  {
    return uri.split("\\?")[0];
  }

  /**
   * This method extracts the page type from the request url.
   *
   * @param uri the request url
   * @return a matching extension from the enum sequence,
   * if none of the extension matches, we return the default enum  <code>RequestExtension.UNKNOWN</code>.
   */
  public static RequestExtension getRequestExtension(String uri) {
      // No extension or alias is a suffix of another, so at most one constant matches and the
      // choice made by findAny has no effect.
      return Arrays.stream(RequestExtension.values())
        .filter(extension -> extension.hasExtension(uri))
        .findAny()
        .orElse(RequestExtension.UNKNOWN);
  }
}
