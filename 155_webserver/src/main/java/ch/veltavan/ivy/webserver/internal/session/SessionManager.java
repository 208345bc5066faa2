/*
 * Maps servlet sessions to security sessions through a static cache from global cookie id (the
 * IVYSESSIONID value plus the security context name) to weakly held sessions. On each request,
 * find looks the session up by cookie and then by servlet session. It attaches the servlet
 * session, marks the session accessed and authenticates the container's principal. findOrCreate
 * falls back to creating a session and cookie under the servlet session's lock. As a servlet
 * session listener, it detaches destroyed servlet sessions and destroys the security session once
 * none remain.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.MapperContext;
import ch.veltavan.ivy.server.restricted.EngineMode;

import jakarta.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionManager implements HttpSessionListener, IHttpToSecuritySessionMapper
{
  // we need a weak reference here as the session will have a reference to the HTTP Session
  private static final Map<String, WeakReference<ISession>> sessions = new ConcurrentHashMap<>();
  @Inject private ISecurityManager securityManager;
  
  public static final int size()
  {
    return sessions.size();
  }
  
  public static void change(MapperContext context, ISession session)
  {
    // The old entry is dropped before a new cookie is issued, so the old cookie value no longer
    // resolves to this session.
    remove(session);
    Cookie cookie = new IvySessionCookieHelper(context).create();
    put(cookie.getValue(), session);
  }
  
  private static void put(String cookie, ISession session)
  {
    String id = id(cookie, session.getSecurityContext());
    // The session keeps its own key so that remove and destroy can find its cache entry later.
    ISessionInternal.class.cast(session).setGlobalCookieId(id);
    sessions.put(id, new WeakReference<>(session));
  }
  
  public static void remove(ISession session)
  {
    String key = ((ISessionInternal)session).getGlobalCookieId();
    if (key != null)
    {
      sessions.remove(key);
    }
  }
  
  public SessionManager()
  {
    DiCore.getGlobalInjector().injectMembers(this);
    // Injection must run first, otherwise securityManager is still null at this point.
    securityManager.setHttpToSecuritySessionMapper(this);
    securityManager.addSessionExtension(new SessionLanguageFromHttpHeader());
  }
  
  @Override
  public ISession findOrCreate(MapperContext context)
  {
    // Lookup without a lock; only a miss takes the servlet session lock.
    return find(context).orElseGet(() ->
    {
      return synchronizedCreate(context);
    });
  }

  private ISession synchronizedCreate(MapperContext context)
  {
    // Looks again inside the lock, because another request on the same servlet session may have
    // created the session while this one waited.
    synchronized (context.httpSession())
    {
      return find(context).orElseGet(() -> create(context));
    }
  }
  
  @Override
  public Optional<ISession> find(MapperContext context)
  {
    var ivySession = findByCookieOrHttpSession(context);
    if (ivySession.isPresent())
    {
      var ivySessionInternal = (ISessionInternal) ivySession.get();
      attachExistingHttpSessionToIvySession(ivySessionInternal, context);
      ivySessionInternal.accessed();

      ivySessionInternal.authenticateWebContainerApprovedUser(context.httpRequest().getUserPrincipal());
    }
    return ivySession;
  }

  private Optional<ISession> findByCookieOrHttpSession(MapperContext context)
  {
    var ivySessionByCookie = new SessionFinder(context).findByCookie();
    var httpSession = context.existingHttpSession();
    if (httpSession != null)
    {
      var ivySessionFromHttpSession = IHttpToSecuritySessionMapper.findIvySession(httpSession);

      // When cookie and servlet session point to different sessions, the servlet session is
      // invalidated and the cookie wins; e.g. cookie to A and servlet session to B returns A.
      if (ivySessionFromHttpSession.isPresent() &&
              ivySessionByCookie.isPresent() &&
              !ivySessionByCookie.equals(ivySessionFromHttpSession))
      {
        invalidateHttpSession(httpSession);
        return ivySessionByCookie;
      }

      synchronized (httpSession)
      {
        // Flag set by ChangeSessionIdAfterLoginExtension; it is consumed once, under the same lock
        // that extension uses.
        if (Boolean.TRUE.equals(httpSession.getAttribute("ch.veltavan.ivy.session.renew")))
        {
          httpSession.removeAttribute("ch.veltavan.ivy.session.renew");

          // Without a matching cookie, the servlet session is dropped and the possibly empty
          // cookie result is returned. With a match, only the servlet session id changes.
          if (ivySessionByCookie.isEmpty() || !ivySessionByCookie.equals(ivySessionFromHttpSession))
          {
            invalidateHttpSession(httpSession);
            return ivySessionByCookie;
          }
          context.httpRequest().changeSessionId();
        }
      }

      // The cookie result takes precedence; the servlet session result is the fallback.
      return ivySessionByCookie.isPresent() ? ivySessionByCookie : ivySessionFromHttpSession;
    }
    return ivySessionByCookie;
  }

  private void invalidateHttpSession(HttpSession httpSession)
  {
    httpSession.invalidate();
  }

  private void attachExistingHttpSessionToIvySession(ISessionInternal ivySession, MapperContext context)
  {
    HttpSession httpSession = context.existingHttpSession();
    if (httpSession != null)
    {
      ivySession.addHttpSession(httpSession);
    }
  }
  
  private ISession create(MapperContext context)
  {
    ISessionInternal newIvySession = (ISessionInternal)new SessionFinder(context).findOrCreate();
    newIvySession.addHttpSession(context.httpSession());
    return newIvySession;
  }
  
  @Override
  public void sessionDestroyed(HttpSessionEvent sessionEvent)
  {
    HttpSession httpSession = sessionEvent.getSession();
    IHttpToSecuritySessionMapper.findIvySession(httpSession)
    .ifPresent(iSession -> {
      Sudo.run(() -> destroy(httpSession, (ISessionInternal)iSession));
    });
  }
  
  private void destroy(HttpSession httpSession, ISessionInternal iSession)
  {
    iSession.removeHttpSession(httpSession);
    // The session survives while any other servlet session still refers to it.
    if (!iSession.getHttpSessions().isEmpty())
    {
      return;
    }
    new SessionDestroyer(iSession).run();
    String key = iSession.getGlobalCookieId();
    if (key != null)
    {
      sessions.remove(key);
    }
  }
  
  /**
   * Per-request helper that reads the cookies of one MapperContext against the static cache.
   */
  private final static class SessionFinder
  {
    private final MapperContext context;

    public SessionFinder(MapperContext context)
    {
      this.context = context;
    }
    
    private Optional<ISession> findByCookie()
    {
      // The checks below cover an entry that was removed, or a reference that was cleared, after
      // readCookie accepted the cookie.
      Cookie cookie = readCookie();
      if (cookie == null)
      {
        return Optional.empty();
      }
      String id = id(cookie.getValue(), context.securityContext());
      WeakReference<ISession> ref = sessions.get(id);
      if (ref == null)
      {
        return Optional.empty();
      }
      ISession session = ref.get();
      if (session == null)
      {
        return Optional.empty();
      }
      return Optional.of(session);
    }
    
    private ISession findOrCreate()
    {
      String id = id(readOrCreateCookie().getValue(), context.securityContext());
      // computeIfAbsent creates a session only when no entry exists; an entry whose reference was
      // cleared is replaced below with a new session under the same id.
      WeakReference<ISession> ref = sessions.computeIfAbsent(id, this::create);
      ISession session = ref.get(); 
      if (session == null)
      {
        ref = create(id);
        session = ref.get();
        sessions.put(id, ref);
      }
      return session;
    }

    private WeakReference<ISession> create(String id)
    {
      ISessionInternal session = createSecuritySession();
      session.authenticateWebContainerApprovedUser(context.httpRequest().getUserPrincipal());
      session.setGlobalCookieId(id);
      return new WeakReference<>(session);
    }
    
    private ISessionInternal createSecuritySession()
    {
      ISessionInternal session = (ISessionInternal) context.securityContext().sessions().create("BROWSER");
      autologinIfDevContext(session);
      return session;
    }

    private void autologinIfDevContext(ISessionInternal session)
    {
      String securityContextName = context.securityContext().getName();
      // In the context named "default", auto-login happens only when embedded in the designer;
      // other contexts auto-login when isDevMode accepts their name.
      if ("default".equals(securityContextName))
      {
        if (EngineMode.isEmbeddedInDesigner())
        {
          autologinDevUser(session);
        }
      }
      else if (ISecurityContextInternal.isDevMode(securityContextName))
      {
        autologinDevUser(session);
      }
    }

    private void autologinDevUser(ISessionInternal session)
    {
      // No auto-login takes place when no user named Developer exists.
      IUser developerUser = context.securityContext().users().find("Developer");
      if (developerUser != null)
      {
        session.changeSessionUser(developerUser, "DESIGNER-AUTOLOGIN");
      }
    }
    
    /**
     * Get a cookie or create it if not present
     * @return a valid cookie
     */
    public Cookie readOrCreateCookie()
    {
      var cookie = readCookie();
      if (cookie == null)
      {
        return new IvySessionCookieHelper(context).create();
      }
      return cookie;
    }

    /**
     * The first cookie from the request that maps to a currently active session.
     * Entries of cookies whose session is gone are removed.
     * @return a valid cookie or null
     */
    public Cookie readCookie()
    {
      var helper = new IvySessionCookieHelper(context);
      List<Cookie> cookies = helper.get();
      for (var cookie : cookies)
      {
        String id = id(cookie.getValue(), context.securityContext());
        var ref = sessions.get(id);
        if (ref == null)
        {
          continue;
        }
        ISession session = ref.get();
        if (session != null)
        {
          return cookie;
        }
        // A cleared reference means the session was collected; its entry is removed and the next
        // cookie is tried.
        sessions.remove(id);
      }
      return null;
    }
  }

  private static String id(String value, ISecurityContext context)
  {
    // Plain concatenation; e.g. cookie value abc in context default gives abcdefault.
    return value + context.getName();
  }
}
