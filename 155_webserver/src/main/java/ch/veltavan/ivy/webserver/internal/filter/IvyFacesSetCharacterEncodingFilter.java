/*
 * Picks the request character encoding from a charset value that JSF stored in the existing HTTP
 * session, and falls back to UTF-8 when there is none.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.filters.SetCharacterEncodingFilter;

/**
 * This filter allows to change character encoding by configuring JSF parameter  
 *
 */
public class IvyFacesSetCharacterEncodingFilter extends SetCharacterEncodingFilter {

  @Override
  protected String selectEncoding(ServletRequest request) {
    if (request instanceof HttpServletRequest) {
      // Passing false means no session is created just to read the charset, so a request without a
      // session gets UTF-8.
      HttpSession httpSession = ((HttpServletRequest)request).getSession(false);
      if (httpSession != null) {
        Object encoding = httpSession.getAttribute("javax.faces.request.charset");
        if (encoding != null) {
          return encoding.toString();
        }
      } 
    }
    return StandardCharsets.UTF_8.name();
  }

}
