/*
 * Caches authenticated users per HTTP session. The key combines the security context id, the
 * authenticator class, the user name and a SHA-256 hex of the password. current() fetches or
 * creates the cache kept as a session attribute. On a hit, authenticateUser switches the engine
 * session to the cached user; on a miss, it authenticates and stores the result.
 */
package ch.veltavan.ivy.request.restricted.basic;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.security.Password;
import ch.veltavan.util.servlet.http.HttpServletRequestContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;

public class AuthenticatedUserCache
{
  /**
   * A hash of the password is part of the key, so a cached user is only reused when the same
   * password is sent again in this HTTP session.
   */
  private record Key(long securityId, Class<?> authenticator, String userName, String passwordHash) {}

  private static final String KEY = AuthenticatedUserCache.class.getName();

  private final HttpSession httpSession;

  public AuthenticatedUserCache(HttpSession httpSession)
  {
    this.httpSession = httpSession;
  }

  private final Map<Key, IUser> cache = new ConcurrentHashMap<>();

  public void authenticateUser(ISession session, String userName, Password password, Class<?> authenticator)
  {
    // current() never stores the cache in a new HTTP session, so caching here would not outlast
    // the request; authenticate directly instead.
    if (httpSession.isNew())
    {
      session.authenticateSessionUser(userName, password);
      return;
    }
    var key = new Key(session.getSecurityContext().getId(), authenticator, userName,
            DigestUtils.sha256Hex(password.getClearTextPassword()));
    var user = cache.get(key);
    // On a hit no password check runs, and the cached user is set with the authenticator's class
    // name.
    if (user != null)
    {
      ((ISessionInternal)session).changeSessionUser(user, authenticator.getName());
    }
    else
    {
      session.authenticateSessionUser(userName, password);
      // This line is reached only if authenticateSessionUser did not throw, so failed logins are
      // never cached. putIfAbsent keeps the first user when two requests race on the same key.
      cache.putIfAbsent(key, session.getSessionUser());
    }
  }

  public static AuthenticatedUserCache current()
  {
    var request = HttpServletRequestContext.current();
    if (request == null)
    {
      throw new IllegalStateException("Not running in an http request context");
    }
    var httpSession = request.getSession();
    var authenticatedUserCache = (AuthenticatedUserCache) httpSession.getAttribute(KEY);
    if (authenticatedUserCache != null)
    {
      return authenticatedUserCache;
    }
    authenticatedUserCache = new AuthenticatedUserCache(httpSession);
    if (!httpSession.isNew())
    {
      httpSession.setAttribute(KEY, authenticatedUserCache);
    }
    return authenticatedUserCache;
  }

}
