/*
 * Stands in as the session of the system itself. Every permission query succeeds: checkPermission
 * never throws and hasPermission always returns true. It has no user, security context,
 * attributes, locales or HTTP session. Nearly every other operation throws
 * UnsupportedOperationException, so callers must not treat it like a user session. Its identity is
 * the fixed identifier -1, which equals and hashCode rely on. A few fixed answers remain: the
 * authentication mode "Internal" and the text "SYSTEM".
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.security.Password;

import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.builder.HashCodeBuilder;

/** Session of the system; grants every permission and supports no user operations. */
class SystemSession implements ISessionInternal
{
  /**
   * Like most members below, this rejects the call with UnsupportedOperationException instead of
   * ignoring it, so misuse of the system session surfaces at once.
   */
  @Override
  public void assignRole(IRole role)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Each authentication and login overload, with or without a task id, throws; the system
   * session's user can never be changed.
   */
  @Override
  public void authenticateSessionUser(String userName, Password password)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId) throws PersistencyException, AuthenticationException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean loginSessionUser(String username, String password) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean checkPassword(String password) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * An empty body means no check ever fails, so every permission on every descriptor is granted.
   */
  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
  }

  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * The system session keeps no attributes: reading, listing, setting, removing and clearing all
   * throw.
   */
  @Override
  public Object getAttribute(String attributeName)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  public Set<String> getAttributeNames()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public String getClusterNode()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public String getHttpSessionIdentifier()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * The fixed value -1 is the whole identity of this session; equals and hashCode are built on it.
   */
  @Override
  public int getIdentifier()
  {
    return -1;
  }

  @Override
  public List<ISession> getMySessions()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Returns null rather than throwing, so callers that ask for the context get no context and must
   * cope with null.
   */
  @Override
  public ISecurityContext getSecurityContext()
  {
    return null;
  }

  /**
   * No user object exists for the system session; callers must not ask it for one.
   */
  @Override
  public IUser getSessionUser()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public String getSessionUserName()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean hasActiveSubstitutions()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean hasMoreThanOneSession()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Mirrors checkPermission: the answer is true for any descriptor and permission, including null
   * arguments.
   */
  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    return true;
  }

  @Override
  public boolean isAbsent()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(String securityMemberName)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean isMemberThroughActiveSubstitution(ISecurityMember securityMember)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Throws instead of answering, so code that checks the session user must not be given this
   * session.
   */
  @Override
  public boolean isSessionUserUnknown()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean isSessionUserSystemUser() throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void logoutSessionUser()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void logoutSessionUser(long currentTaskId) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public Object removeAttribute(String attributeName)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void clearAttributes()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public Object setAttribute(String attributeName, Object attributeValue)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setHttpSessionIdentifier(String httpSessionIdentifier)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean canActAsUser(IUser user)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public boolean hasRole(IRole role, boolean useSessionRoles)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  public Object getAdapter(Class adapter)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Delegates to getSessionUser, so it throws UnsupportedOperationException as well.
   */
  @Override
  public IUser getSessionUserInternal()
  {
    return getSessionUser();
  }

  /**
   * Equality rests only on the identifier: any ISession reporting -1, whatever its class, equals
   * this object, while null and non-sessions never do.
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

  @Override
  public int hashCode()
  {
    // The hash is the same for every instance, built from the same -1 that equals compares, so
    // equal objects always hash alike.
    return new HashCodeBuilder().
            append(-1).
            toHashCode();
  }

  @Override
  public IRole getSessionRole()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Content and formatting locales, in every getter and setter form, are not kept for the system
   * session.
   */
  @Override
  public Locale getContentLocale()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public Locale getFormattingLocale()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setContentLocale(Locale contentLocale)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setContentLocale(String language, String country)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setFormattingLocale(Locale formattingLocale)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setFormattingLocale(String language, String country)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode) throws PersistencyException,
          AuthenticationException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode, long currentTaskId)
          throws PersistencyException, AuthenticationException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * A fixed mode name, returned instead of throwing so callers can read the mode of any session.
   */
  @Override
  public String getAuthenticationMode()
  {
    return "Internal";
  }

  @Override
  public String getActiveEnvironment()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setActiveEnvironment(String name)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * Fixed text that identifies the system session in logs and messages.
   */
  @Override
  public String toString() {
    return "SYSTEM";
  }

  /**
   * The deprecated int task-id overloads behave like their long counterparts and throw.
   */
  @Deprecated
  @Override
  public void authenticateSessionUser(String userName, Password password, int currentTaskId) throws PersistencyException, AuthenticationException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Deprecated
  @Override
  public boolean loginSessionUser(String userName, String password, int currentTaskId) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Deprecated
  @Override
  public void logoutSessionUser(int currentTaskId) throws PersistencyException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Deprecated
  @Override
  public void authenticateSessionUser(IUser user, String authenticationMode, int currentTaskId) throws PersistencyException,
  AuthenticationException
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer) {
    throw new UnsupportedOperationException("Function is not supported");
  }

  /**
   * No HTTP session is bound to the system session; both reading and setting it throw.
   */
  @Override
  public Optional<HttpSession> getHttpSession()
  {
    throw new UnsupportedOperationException("Function is not supported");
  }

  @Override
  public void setHttpSession(HttpSession httpSession)
  {
    throw new UnsupportedOperationException("Function is not supported");
  }
}
