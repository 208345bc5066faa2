/*
 * A singleton session that stands for the system itself. It passes every permission check, reports
 * the fixed identifier -1 and the mode "SYSTEM", and is always authenticated and never new or
 * temporary. Most user, attribute, locale, substitution, login and HTTP-session operations throw
 * UnsupportedOperationException, so callers can only use its identity, permission and timing
 * methods. Its only changing state is the last-access instant, which accessed() moves forward.
 * Equality rests on the identifier alone, so any ISession reporting -1 compares equal to it.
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

import java.security.Principal;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class SystemSession implements ISessionInternal
{
  /**
   * This is the only instance because the constructor is private. Its creation time is fixed when
   * the class initializes this field.
   */
  public static final ISession INSTANCE = new SystemSession();

  private final Instant createdAt = Instant.now();
  /**
   * Starts equal to createdAt, so lastAccessedAt returns a non-null value even before the first
   * accessed() call.
   */
  private Instant lastAccessedAt = createdAt;

  private SystemSession()
  {}

  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId) throws AuthenticationException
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
   * The empty body lets every permission check pass without throwing, which matches hasPermission
   * always returning true.
   */
  @Override
  public void checkPermission(ISecurityDescriptor descriptor, IPermission permission)
  {
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    throw new UnsupportedOperationException();
  }

  public Object getAttribute(String name)
  {
    throw new UnsupportedOperationException();
  }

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
   * The value -1 marks the system session, and both equals and hashCode are built on this same
   * constant.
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
   * The system session has no security context, so callers get null here and must handle it.
   */
  @Override
  public ISecurityContext getSecurityContext()
  {
    return null;
  }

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

  @Override
  public boolean hasPermission(ISecurityDescriptor descriptor, IPermission permission)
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

  public Object removeAttribute(String key)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clearAttributes()
  {
    throw new UnsupportedOperationException();
  }

  public Object setAttribute(String key, Object value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canActAsUser(IUser user)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean canActAsUser(IUser user, IUserToken.SubstituteInclusion substituteInclusion)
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

  @Override
  public IUser getSessionUserInternal()
  {
    // Delegates to getSessionUser, which throws, so this method also throws
    // UnsupportedOperationException.
    return getSessionUser();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Any ISession whose identifier is -1 counts as equal, not just this class. Null and objects
    // that are not sessions fail the instanceof check and give false.
    if (obj instanceof ISession)
    {
      if (-1 == ((ISession) obj).getIdentifier())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // The hash is built only from the constant -1, so every call returns the same value, in line
    // with equals comparing only identifiers.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
    hashCodeBuilder.append(-1);
    return hashCodeBuilder.toHashCode();
  }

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
  public void authenticateSessionUser(IUser authenticatedUser, String authenticationMode,
          long currentTaskId) throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getAuthenticationMode()
  {
    // The authentication mode, toString and creationReason all return "SYSTEM".
    // SessionInfoImpl.isSystemSession compares a user name against the same literal.
    return "SYSTEM";
  }

  @Override
  public String toString()
  {
    return "SYSTEM";
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal webContainerPrinciple)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public java.util.Set<HttpSession> getHttpSessions()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> creator)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addHttpSession(HttpSession httpSession)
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
  public void setGlobalCookieId(String globalCookieId)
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

  @Override
  public Instant createdAt()
  {
    return createdAt;
  }

  /**
   * These flags are fixed: the session is not temporary, not new and always authenticated, however
   * often accessed() is called.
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

  @Override
  public void accessed()
  {
    // The only mutator in the class; it replaces the last-access time with the current instant.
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
