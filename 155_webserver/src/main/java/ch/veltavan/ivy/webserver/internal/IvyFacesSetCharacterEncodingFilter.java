/*
 * Chooses the encoding for decoding request data: the value that Faces stored in an existing HTTP
 * session under javax.faces.request.charset, otherwise UTF-8.
 */
package ch.veltavan.ivy.webserver.internal;

import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.filters.SetCharacterEncodingFilter;

public class IvyFacesSetCharacterEncodingFilter extends SetCharacterEncodingFilter
{
  @Override
  protected String selectEncoding(ServletRequest request)
  {
    // Use the charset stored by Faces in the session, otherwise UTF-8
    if (request instanceof HttpServletRequest)
    {
      // getSession(false) avoids creating a session just to choose an encoding; non-HTTP requests,
      // requests without a session and sessions without the attribute all fall through to UTF-8.
      HttpSession httpSession = ((HttpServletRequest)request).getSession(false);
      if (httpSession != null)
      {
        Object encoding = httpSession.getAttribute("javax.faces.request.charset");
        if (encoding != null)
        {
          // The attribute is typed as Object, so its toString value is used as the charset name.
          return encoding.toString();
        }
      }
    }
    return StandardCharsets.UTF_8.name();
  }
}
