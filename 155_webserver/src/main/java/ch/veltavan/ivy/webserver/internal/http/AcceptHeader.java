/*
 * Decides whether a request's Accept header asks for JSON, parsing the raw header value with
 * HttpCore's header-element parser.
 */
package ch.veltavan.ivy.webserver.internal.http;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Strings;
import org.apache.http.HttpHeaders;
import org.apache.http.message.BasicHeader;

public class AcceptHeader
{
  private final String acceptHeader;

  public AcceptHeader(HttpServletRequest httpRequest)
  {
    this(httpRequest.getHeader(HttpHeaders.ACCEPT));
  }

  public AcceptHeader(String acceptHeader)
  {
    this.acceptHeader = acceptHeader;
  }

  public boolean isApplicationJson()
  {
    var header = new BasicHeader(HttpHeaders.ACCEPT, acceptHeader);
    var headerElements = header.getElements();
    // A missing header parses to an empty element array, so the result is false.
    if (headerElements.length >= 1)
    {
      // Only the first listed media type counts, and quality values are ignored:
      // "application/json, text/html" gives true, "text/html;q=0.1, application/json" gives false.
      if (Strings.CI.equals(headerElements[0].getName(), "application/json"))
      {
        return true;
      }
    }
    return false;
  }

}
