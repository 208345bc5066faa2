/*
 * Sets the content and formatting client locales of a session from the request's locale, when the
 * session is created during an HTTP request.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.request.HttpServletRequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Initializes the client locales of the {@link ISession} based on the HTTP 'Accept-Language' header.
 */
public class SessionLanguageFromHttpHeader implements ISessionExtension
{
  @Override
  public void createSession(ISession s, IPersistentTransaction tx)
  {
    var httpRequest = HttpServletRequestContext.current();
    // Sessions created outside an HTTP request keep their locales unchanged.
    if (httpRequest == null)
    {
      return;
    }
    
    Locale browserLocale = parseLocale(httpRequest);
    ISessionInternal session = (ISessionInternal) s;
    session.getContentLocaleInfo().client(browserLocale);
    session.getFormattingLocaleInfo().client(browserLocale);
  }

  private static Locale parseLocale(HttpServletRequest httpRequest)
  {
    var values = httpRequest.getHeaders("accept-language");
    // getLocale is used only when an Accept-Language header is present, since the servlet API
    // falls back to the server default locale without it; in that case the client locale is set to
    // null.
    return values.hasMoreElements() ? httpRequest.getLocale() : null;
  }
}
