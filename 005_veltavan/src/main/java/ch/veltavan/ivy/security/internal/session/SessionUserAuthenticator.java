/*
 * Sets, changes and clears the user of one Session. Logins arrive by user object and mode, by name
 * and password, or by a principal from the web container. All of these lead to changeSessionUser,
 * which checks the user, applies the licensed session limit on a session's first login, and logs
 * out the previous user through the extensions. It then stores the new user and notifies the
 * extensions of the login. Each public entry opens its own transaction through the security
 * context. On the SSO path, the last principal name that was not found is remembered in a session
 * attribute, so repeated requests skip the lookup.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.auth.UserFetcherOnLogin;
import ch.veltavan.ivy.security.internal.auth.UserPasswordAuthentication;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.security.Password;

import java.security.Principal;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class SessionUserAuthenticator
{
  private static final String AUTH_MODE_SSO = "SSO";
  /**
   * Session attribute key that holds the DomainUserName of the last principal that could not be
   * found.
   */
  private static final String LAST_UNKNOWN_USER = "LastUnknownUser";

  private final Session session;
  private final SecurityContext securityContext;

  SessionUserAuthenticator(Session session)
  {
    this.session = session;
    // Assumes the session's context is a SecurityContext; any other type fails here with a
    // ClassCastException.
    this.securityContext = (SecurityContext) session.getSecurityContext();
  }

  public void authenticateIvyUser(IUser user, String authMode, long currentTaskId)
  {
    securityContext.executeWithoutResult(t -> authenticateIvyUser(t, user, authMode, currentTaskId));
  }

  private void authenticateIvyUser(IPersistentTransaction tx, IUser user, String authMode, long currentTaskId)
  {
    // The SYSTEM user may only log in with mode "SYSTEM"; for example, mode "API" with user SYSTEM
    // throws.
    if (!"SYSTEM".equals(authMode)
            && "SYSTEM".equals(user.getName()))
    {
      throw new AuthenticationException("Not allowed to login as system user.");
    }

    if (!"SYSTEM".equals(user.getName()))
    {
      // User synchronization is skipped for SYSTEM; every other user is synchronized before the
      // session changes.
      securityContext.synchronizeUser(user.getName(), authMode + " authentication");
    }

    changeSessionUser(tx, user, authMode, currentTaskId);
  }

  public AuthenticationResult authenticateUser(String userName, Password password, long currentTaskId)
  {
    return securityContext.execute(t -> authenticateSessionUser(t, userName, password, currentTaskId));
  }

  private AuthenticationResult authenticateSessionUser(IPersistentTransaction tx, String userName, Password password, long currentTaskId)
  {
    var result = new UserPasswordAuthentication(securityContext, tx)
            .authenticate(userName, password);
    // A failed result is returned unchanged and the session user is left as it was.
    if (result.failed())
    {
      return result;
    }
    changeSessionUser(tx, result.user(), "API", currentTaskId);
    return result;
  }

  public void changeSessionUser(IUser user, String authMode)
  {
    // Uses -1 as the task id when no task is involved.
    securityContext.executeWithoutResult(t -> this.changeSessionUser(t, user, authMode, -1L));
  }

  private void changeSessionUser(IPersistentTransaction tx, IUser user, String authMode, long currentTaskId)
  {
    // Throws before anything is changed, so a disabled user never replaces the current one.
    if (!user.isEnabled())
    {
      throw new AuthenticationException("User is disabled");
    }

    // Logging in the same user again does nothing; no logout or extension calls happen.
    if (!user.equals(session.getSessionUser()))
    {
      if (session.getSessionUser() == null)
      {
        // first user of this session: check the licensed session limit
        checkMaxAllowedSessions(user);
      }
      // Runs even when there is no current user, in which case logoutSessionUser does nothing.
      logoutSessionUser(tx, currentTaskId);
      session.setSessionUser(tx, user, authMode);
      // Extensions are notified under Sudo, so their login handling is not limited by the caller's
      // permissions.
      Sudo.run(() ->
      {
        for (var extension : this.securityContext.getSecurityManager().getSessionExtensions())
        {
          extension.loginSession(session, tx, user);
        }
      });
    }
  }

  private void checkMaxAllowedSessions(IUser user)
  {
    // licence related checks not needed on system session
    if (securityContext.isSystem())
    {
      return;
    }

    int maxSessions = SystemLicence.getIntParam("server.sessions.limit");
    // A limit of 0 or less means the licence sets no session limit.
    if (maxSessions <= 0)
    {
      return;
    }
    // Example: limit 5 with 5 licensed sessions gives 6, which exceeds the limit; with 4 licensed
    // sessions it gives 5, which is still allowed.
    long sessionCount = securityContext.getSecurityManager().countLicensedSessions() + 1; // add current session
    if (maxSessions < sessionCount)
    {
      // user already holds a licensed session
      if (securityContext.getSecurityManager().hasLicensedSession(user))
      {
        return;
      }

      String message = "Cannot authenticate '" + user.getName() + "' because the maximum session that are allowed by your licence has exceeded.";
      // The message returned by the licence event manager becomes the exception text.
      String msg = LicenceEventManager.getInstance().reportLicenceEvent(LicenceEvent.Level.ERROR, "server.sessions.limit", message);
      throw new RuntimeLicenceException(msg);
    }
  }

  public void logoutSessionUser(long currentTaskId)
  {
    securityContext.executeWithoutResult(t -> logoutSessionUser(t, currentTaskId));
  }

  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionLogoutSessionUser PERMISSION OR OWNS SessionLogoutSessionUser@SYSTEM PERMISSION")
  private void logoutSessionUser(IPersistentTransaction tx, long currentTaskId)
  {
    // Secured against the session itself, so the check can match THIS, letting a session log out
    // its own user.
    new Secure(session) {}.exec(() ->
    {
      IUser user = session.getSessionUser();
      if (user != null)
      {
        if (session.equals(securityContext.sessions().systemUser()))
        {
          throw new IllegalStateException("Could not logout system user from system user session");
        }
        for (var extension : securityContext.getSecurityManager().getSessionExtensions())
        {
          extension.logoutSession(session, tx, currentTaskId);
        }
        // Passing null clears both the user and the authentication mode.
        session.setSessionUser(tx, null, null); // clear user
      }
    });
  }

  public void authenticateWebUser(Principal userProvidedByWebContainer)
  {
    if (userProvidedByWebContainer == null)
    {
      return; // no user provided by container
    }
    // Accepts names of the form DOMAIN\name as well as plain names.
    DomainUserName userName = new DomainUserName(userProvidedByWebContainer.getName());
    if (authenticationNotNeeded(userName))
    {
      return;
    }
    String synchReason = "SSO authentication for user '" + userName + "'";
    IUser user = fetchUser(userName, synchReason);
    if (user == null)
    {
      cacheThatUserWasNotFound(userName);
      return;
    }
    // A disabled user is silently ignored here, unlike changeSessionUser, which throws.
    if (!user.isEnabled())
    {
      return;
    }
    // A successful lookup clears the remembered unknown name, so a later failure for that name is
    // cached again.
    resetUnknownUserCache();
    changeSessionUser(user, AUTH_MODE_SSO);
  }

  /**
   * Checks run in order: blank name, SYSTEM, a name cached as unknown, and the same user as now. A
   * session with an unknown user is then authenticated. Otherwise the SSO principal only replaces
   * a user that was itself logged in by SSO.
   */
  private boolean authenticationNotNeeded(DomainUserName userName)
  {
    if (userName.isInvalidName())
    {
      return true;
    }
    // getName strips the domain, so DOMAIN\SYSTEM is refused as well.
    if ("SYSTEM".equals(userName.getName()))
    {
      return true;
    }
    if (userWasNotFoundBefore(userName))
    {
      return true;
    }
    if (userName.isUser(session.getSessionUser()))
    {
      return true;
    }
    if (session.isSessionUserUnknown())
    {
      return false;
    }

    return alreadyAuthenticatedButOtherAuthenticationMode();
  }

  private boolean alreadyAuthenticatedButOtherAuthenticationMode()
  {
    return !AUTH_MODE_SSO.equals(session.getAuthenticationMode());
  }

  /**
   * Get the user from the database
   * @param userName the user to get
   * @return the user if found or <code>null</code> if the user does not exists in Ivy
   */
  private IUser fetchUser(DomainUserName userName, String synchReason)
  {
    // Tries the name without the domain first and falls back to the full name when the fetcher
    // returns null.
    return userName.execute(name ->
    {
      return securityContext.tx().executeAndGet(tx ->
      {
        return new UserFetcherOnLogin(securityContext, tx, synchReason).get(name);
      });
    });
  }

  private boolean userWasNotFoundBefore(DomainUserName userName)
  {
    // Compared through DomainUserName.equals, so the match is on the full name and case-sensitive.
    var lastUnknownAuthenticatedUser = session.getAttribute(LAST_UNKNOWN_USER);
    if (lastUnknownAuthenticatedUser != null && lastUnknownAuthenticatedUser.equals(userName))
    {
      return true;
    }
    return false;
  }

  private void cacheThatUserWasNotFound(DomainUserName userName)
  {
    session.setAttribute(LAST_UNKNOWN_USER, userName);
  }

  private void resetUnknownUserCache()
  {
    session.removeAttribute(LAST_UNKNOWN_USER);
  }

  private static final class DomainUserName
  {
    private final String fullName;

    public DomainUserName(String name)
    {
      fullName = name;
    }

    public String getFullName()
    {
      return fullName;
    }

    /**
     * Example: "CORP\jdoe" gives "jdoe"; "jdoe" is returned as is.
     */
    private String getName()
    {
      if (containsWindowsDomain())
      {
        return getSimpleName();
      }
      return fullName;
    }

    private String getSimpleName()
    {
      // Splits at the first backslash: "A\B\c" gives "B\c".
      return StringUtils.substringAfter(fullName, "\\");
    }

    private boolean containsWindowsDomain()
    {
      return Strings.CS.contains(fullName, "\\");
    }

    public boolean isUser(IUser user)
    {
      if (user == null)
      {
        return false;
      }
      // The comparison ignores case. Because the Boolean result is never null, only the name
      // without the domain is compared when a domain is present.
      return execute(name -> Strings.CI.equals(user.getName(), name));
    }

    public boolean isInvalidName()
    {
      return StringUtils.isBlank(fullName);
    }

    <R> R execute(Function<String, R> function)
    {
      // Falls back to the full name only when the function returned null for the name without the
      // domain.
      if (containsWindowsDomain())
      {
        var result = function.apply(getSimpleName());
        if (result != null)
        {
          return result;
        }
      }
      return function.apply(getFullName());
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      if (obj == null || obj.getClass() != DomainUserName.class)
      {
        return false;
      }
      DomainUserName other = (DomainUserName) obj;
      // Equality and hash use only the full name, case-sensitive.
      return Objects.equals(fullName, other.fullName);
    }

    @Override
    public int hashCode()
    {
      return new HashCodeBuilder()
              .append(fullName)
              .toHashCode();
    }

    @Override
    public String toString()
    {
      return fullName;
    }
  }

}
