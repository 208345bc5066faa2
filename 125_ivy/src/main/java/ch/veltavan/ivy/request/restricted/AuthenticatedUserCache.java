/*
 * Caches, per HTTP session (Guice session scope), the user that a successful login produced, so
 * that repeated logins with the same credentials in the same session reuse that user instead of
 * authenticating again. authenticateUser builds a Key from the security context id, the
 * authenticator class, the user name and a SHA-256 hex digest of the clear-text password. On a hit
 * it switches the session user directly; on a miss it authenticates and stores the resulting
 * session user.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.security.Password;

import com.google.inject.servlet.SessionScoped;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SessionScoped
public class AuthenticatedUserCache
{
  @Inject
  private HttpSession httpSession;

  private Map<Key, IUser> cache = new ConcurrentHashMap<>();

  public void authenticateUser(ISession session, String userName, Password password,
          Class<?> authenticator)
  {
    // While the HTTP session is still new, login always goes through full authentication and
    // nothing is looked up or stored.
    if (httpSession.isNew())
    {
      session.authenticateSessionUser(userName, password);
      return;
    }
    
    Key key = new Key(session.getSecurityContext().getId(), authenticator, userName,
            DigestUtils.sha256Hex(password.getClearTextPassword()));

    // On a hit the cached user is set through ISessionInternal with the authenticator's class
    // name, without checking the password against the security system again.
    IUser user = cache.get(key);
    if (user != null)
    {
      ((ISessionInternal)session).changeSessionUser(user, authenticator.getName());
    }
    else
    {
      // If authentication throws, the put is never reached, so failed credentials are not cached.
      // putIfAbsent keeps the first user stored for a key when two requests race.
      session.authenticateSessionUser(userName, password);
      cache.putIfAbsent(key, session.getSessionUser());
    }
  }

  /**
   * Equality needs all four fields to match, so another password, authenticator class, user name
   * or security context misses the cache. equals and hashCode use the same fields.
   */
  private static final class Key
  {
    private final long applicationId;
    private final Class<?> authenticator;
    private final String userName;
    private final String passwordHash;

    public Key(long applicationId, Class<?> authenticator, String userName, String passwordHash)
    {
      this.applicationId = applicationId;
      this.authenticator = authenticator;
      this.userName = userName;
      this.passwordHash = passwordHash;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      if (obj == null)
      {
        return false;
      }
      if (obj.getClass() != Key.class)
      {
        return false;
      }
      final Key other = (Key)obj;
      return new EqualsBuilder()
              .append(applicationId, other.applicationId)
              .append(this.userName, other.userName)
              .append(this.authenticator, other.authenticator)
              .append(this.passwordHash, other.passwordHash)
              .isEquals();
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
              .append(applicationId)
              .append(userName)
              .append(authenticator)
              .append(passwordHash)
              .toHashCode();
    }
  }

}
