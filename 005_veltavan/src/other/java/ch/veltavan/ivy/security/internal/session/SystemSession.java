/*
 * A single engine-internal session that acts as a superuser: hasPermission returns true and
 * checkPermission returns without throwing, whatever arguments are passed. It identifies itself
 * with identifier -1, has a null security context, and reports "SYSTEM" as authentication mode,
 * creation reason and string form. Apart from these answers, its timestamps and a few fixed flags,
 * the interface methods throw UnsupportedOperationException, so callers must not treat it like a
 * user session with attributes, locales, HTTP sessions or substitutions. The private constructor
 * leaves INSTANCE as the only object, and its only mutable state is the last-access time that
 * accessed() updates.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.security.Password;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.security.Principal;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The System Session is used by the Ivy Engine internal.
 * It behaves like a superuser: all permissions are allowed.
 *
 * Most methods are not supported and throw an {@link UnsupportedOperationException}.
 */
public final class SystemSession implements ISessionInternal
{
  /**
   * Shared singleton, created when the class is initialized; being the only instance, it is what
   * equals and identifier checks elsewhere compare against.
   */
  public static final ISession INSTANCE = new SystemSession();
  /**
   * Captured once when INSTANCE is built, so it reflects class initialization time, not the moment
   * any caller first uses the session.
   */
  private final Instant createdAt = Instant.now();
  /**
   * Starts equal to createdAt, so lastAccessedAt() has a value even before accessed() is first
   * called.
   */
  private Instant lastAccessedAt = createdAt;

  private SystemSession()
  {
    // only internal instantiation
  }

  /**
   * Logging a user into this session is not possible; this overload and the other authentication
   * and login methods throw UnsupportedOperationException instead of returning a failure result.
   */
  @Override
  public void authenticateSessionUser(String domainUserName, Password password, long currentTaskId)
          throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean checkPassword(String password)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * An empty body means no exception is raised for any descriptor or permission, null included, so
   * code that relies on checkPermission to block access always proceeds here.
   */
  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission multiplePermission)
  {
    // allowed
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Attribute storage is not available: reading, listing, setting, removing and clearing
   * attributes all throw.
   */
  @Override
  public Object getAttribute(String id)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<String> getAttributeNames()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getClusterNode()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<String> getHttpSessionIdentifiers()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The fixed identifier -1 is what equals uses to recognise the system session in any ISession
   * implementation.
   */
  @Override
  public int getIdentifier()
  {
    return -1;
  }

  @Override
  public List<ISession> getMySessions()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The session belongs to no security context; callers must handle the null result.
   */
  @Override
  public ISecurityContext getSecurityContext()
  {
    return null;
  }

  /**
   * There is no session user object; the name, unknown/system-user checks and the internal variant
   * below all end in UnsupportedOperationException.
   */
  @Override
  public IUser getSessionUser()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getSessionUserName()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasActiveSubstitutions()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasMoreThanOneSession()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Grants every permission for any descriptor, matching the no-op checkPermission above.
   */
  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission multiplePermission)
  {
    return true;
  }

  @Override
  public boolean isAbsent()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(String memberName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(ISecurityMember member)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isSessionUserUnknown()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isSessionUserSystemUser()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void logoutSessionUser(long currentTaskId)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object removeAttribute(String id)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clearAttributes()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object setAttribute(String name, Object value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canActAsUser(IUser otherUser)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canActAsUser(IUser otherUser, IUserToken.SubstituteInclusion substitutionInclusion)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasRole(IRole role)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public IRoleMatcher has()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Delegates to getSessionUser, so it throws UnsupportedOperationException as well rather than
   * returning null.
   */
  @Override
  public IUser getSessionUserInternal()
  {
    return getSessionUser();
  }

  /**
   * Any ISession whose getIdentifier() returns -1 counts as equal, regardless of its class;
   * objects that are not ISession are never equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof ISession)
    {
      if (-1 == ((ISession) obj).getIdentifier())
      {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns the same constant on every call, built from -1, the identifier that equals compares.
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(-1).toHashCode();
  }

  /**
   * Locale getters and setters, including the locale info variants, are unsupported and throw.
   */
  @Override
  public Locale getContentLocale()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Locale getFormattingLocale()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setContentLocale(Locale locale)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFormattingLocale(Locale locale)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode, long currentTaskId)
          throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  /**
   * "SYSTEM" is returned here and by toString and creationReason, so logs and authentication-mode
   * checks show the same marker.
   */
  @Override
  public String getAuthenticationMode()
  {
    return "SYSTEM";
  }

  @Override
  public String toString()
  {
    return "SYSTEM";
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * HTTP session handling is unsupported; the system session is never bound to a servlet container
   * session.
   */
  @Override
  public Set<HttpSession> getHttpSessions()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> sessionCreator)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean addHttpSession(HttpSession httpSession)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeHttpSession(HttpSession httpSession)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void changeSessionUser(IUser user, String authenticationMode)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setGlobalCookieId(String id)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getGlobalCookieId()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public AuthenticationResult login(String userName, String password)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Fixed value from construction; see the createdAt field.
   */
  @Override
  public Instant createdAt()
  {
    return createdAt;
  }

  /**
   * Reported as a lasting, not new and authenticated session, so code that filters out temporary,
   * fresh or anonymous sessions keeps it.
   */
  @Override
  public boolean isTemporary()
  {
    return false;
  }

  @Override
  public String creationReason()
  {
    return "SYSTEM";
  }

  @Override
  public Instant lastAccessedAt()
  {
    return lastAccessedAt;
  }

  /**
   * The only state change this class allows; each call overwrites the previous timestamp with the
   * current instant.
   */
  @Override
  public void accessed()
  {
    lastAccessedAt = Instant.now();
  }

  @Override
  public boolean isNew()
  {
    return false;
  }

  @Override
  public boolean authenticated()
  {
    return true;
  }

}
