/*
 * Reuses a user authenticated by credentials within one HTTP session, with one cache per HTTP
 * session through session scope. The key joins the security context id, the authenticator class,
 * the user name and a SHA-256 hex digest of the password. A hit switches the session user to the
 * cached user without authenticating again; a miss authenticates and stores the resulting session
 * user.
 */
package ch.veltavan.ivy.request.restricted.basic;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.security.Password;

import com.google.inject.servlet.SessionScoped;

import jakarta.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Caches a basic authenticated user and allows to reuse it by it's credentials for the http session.
 */
@SessionScoped
public class AuthenticatedUserCache
{
  private record Key(long securityId, Class<?> authenticator, String userName, String passwordHash)
  {
  }

  private final Map<Key, IUser> cache = new ConcurrentHashMap<>();
  
  @Inject private HttpSession httpSession;

  public void authenticateUser(ISession session, String userName, Password password, Class<?> authenticator)
  {
    // On the first request of an HTTP session nothing is looked up or stored, so caching starts
    // with the second request.
    if (httpSession.isNew())
    {
      session.authenticateSessionUser(userName, password);
      return;
    }

    var key = new Key(session.getSecurityContext().getId(), authenticator, userName,
            DigestUtils.sha256Hex(password.getClearTextPassword()));
    var user = cache.get(key);
    if (user != null)
    {
      ((ISessionInternal) session).changeSessionUser(user, authenticator.getName());
    }
    else
    {
      session.authenticateSessionUser(userName, password);
      // If a parallel request stored the same key first, its user is kept.
      cache.putIfAbsent(key, session.getSessionUser());
    }
  }

  public static AuthenticatedUserCache instance()
  {
    return DiCore.getGlobalInjector().getInstance(AuthenticatedUserCache.class);
  }
}
