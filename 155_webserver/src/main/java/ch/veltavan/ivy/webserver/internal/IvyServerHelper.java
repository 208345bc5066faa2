/*
 * Static helpers for servlet requests and responses: reading the browser locale, and setting the
 * response MIME type from the extension of the request path.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.request.HttpUtil;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IvyServerHelper
{
  public static Locale getLocale(HttpServletRequest httpRequest)
  {
    // Returns null when no Accept-Language header was sent, because getLocale() would otherwise
    // report the server's default locale rather than one chosen by the browser.
    Enumeration<?> values = httpRequest.getHeaders("accept-language");
    return values.hasMoreElements() ? httpRequest.getLocale() : null;
  }

  /**
   * Set response ContentType based on Request extension
   */
  public static void setContentTypeByExtension(HttpServletResponse response, String requestUri, ServletContext servletContext,
          IContentManagement contentManagement)
  {
    HttpUtil.setMimeTypeByRequestExtension(requestUri, response);
  }

}
