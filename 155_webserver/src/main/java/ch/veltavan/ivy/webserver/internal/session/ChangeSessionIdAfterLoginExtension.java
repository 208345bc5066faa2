/*
 * Renews identifiers on login for a session that already existed, but only when the
 * Session.RenewIdOnLogin setting is on. The HTTP session of the current request gets a new servlet
 * id. The session is re-registered in SessionManager under a freshly generated cookie. Every other
 * HTTP session bound to it is flagged, so that SessionManager renews its id on its next request.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.request.HttpServletRequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.MapperContext;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChangeSessionIdAfterLoginExtension implements ISessionExtension
{

  private boolean enabled;

  public ChangeSessionIdAfterLoginExtension()
  {
    // The binding callback writes enabled; until it has run, the field keeps its default of false
    // and logins do nothing.
    IConfiguration.instance()
            .bind("Session.RenewIdOnLogin")
            .toBoolean(b -> enabled = b);
  }

  @Override
  public void loginSession(ISession session, IPersistentTransaction tx, IUser sessionUser)
  {
    if (!enabled)
    {
      return;
    }
    var httpRequest = HttpServletRequestContext.current();
    if (httpRequest == null)
    {
      return;
    }
    
    // Sessions that are still new skip all renewal, including the cookie change.
    if (session instanceof ISessionInternal sessionInternal && !sessionInternal.isNew())
    {
      var httpSession = httpRequest.getSession(false);
      if (httpSession != null)
      {
        // A servlet session created in this same request already has a fresh id, so only older
        // ones are changed.
        if (!httpSession.isNew())
        {
          httpRequest.changeSessionId();
        }        
      }

      var context = new MapperContext(session.getSecurityContext(), httpRequest,
              DiCore.getGlobalInjector().getInstance(HttpServletResponse.class));
      SessionManager.change(context, session);

      // httpSession may be null here; then no session equals it and every attached HTTP session is
      // marked.
      sessionInternal.getHttpSessions().stream()
              .filter(s -> !s.equals(httpSession))
              .forEach(ChangeSessionIdAfterLoginExtension::markSessionToChangeSessionId);
    }
  }

  private static void markSessionToChangeSessionId(HttpSession httpSession)
  {
    // Locks on the HTTP session, the same monitor SessionManager holds while it reads and clears
    // this flag.
    synchronized(httpSession)
    {
      // the id of this HTTP session is renewed on its next request
      httpSession.setAttribute("ch.veltavan.ivy.session.renew", Boolean.TRUE);
    }
  }

}
