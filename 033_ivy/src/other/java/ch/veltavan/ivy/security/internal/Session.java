/*
 * Holds the security state of one client session: the logged-in user (null while anonymous), an
 * assigned session role, content and formatting locales, a name/value attribute store, a weakly
 * held HTTP session and an active environment. It answers role, user and substitution questions by
 * combining the session role, the user's own roles and the substitutions the user holds for absent
 * users. Login and logout run in a transaction from the security context. The public overloads
 * wrap transactional overloads that log out the old user, set the new one through undoable
 * transaction commands, notify session extensions and finally record the authentication mode.
 * Checked AuthenticationExceptions are tunnelled out of the transaction lambdas inside
 * PersistencyException and unwrapped again by the caller.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.security.AuthenticationException;
import ch.veltavan.ivy.security.ILocaleInfo;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.IUserSubstitute;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.ExecuteAsSystem;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.security.Password;
import ch.veltavan.util.AttributeStore;
import ch.veltavan.util.Pair;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.lang.ref.WeakReference;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A session also called &lt;b&gt;client session&lt;/b&gt; in this API represents
 * the security context in which a user works.
 *
 * This class is not Thread safe.
 */
class Session extends AbstractUserToken implements ISessionInternal, IAuthorisableWithAttribute
{

  public static final String SESSION_CONTENT_LOCALE_INFO = "ch.veltavan.ivy.cm.SessionContentLocaleInfo";
  public static final String SESSION_FORMATTING_LOCALE_INFO = "ch.veltavan.ivy.cm.SessionFormattingLocaleInfo";

  /**
   * Mode recorded by the name-and-password login path when it hands the authenticated user to
   * changeSessionUser.
   */
  static final String INTERNAL_AUTHENTICATION_MODE = "Internal";

  /**
   * Together with the security context this forms the identity used by equals and hashCode, and it
   * is the first part of toString.
   */
  private int sessionId;
  /**
   * Null means the unknown (anonymous) user; in this class it is assigned only inside
   * setSessionUser's command, so a rollback can put back the previous user.
   */
  private IUser sessionUser;
  /**
   * Set by the constructor and by assignRole, both of which assert it is non-null; hasRole
   * dereferences it without a null check.
   */
  private IRole sessionRole;
  /**
   * Null until the first login; written through setAuthenticationMode so that it follows
   * transaction rollback like the session user.
   */
  private String authenticationMode;
  private SecurityContext securityContext;

  /**
   * the content locale info for the session.
   */
  private ILocaleInfo contentLocaleInfo;

  /**
   * The formatting locale info for the session.
   */
  private ILocaleInfo formattingLocaleInfo;

  /**
   * Backing store for the attribute methods; their permission checks let a session with no user
   * read and write its own attributes without any permission.
   */
  private final AttributeStore<Object> attributes = new AttributeStore<>();

  /**
   * Null means no environment is active; setActiveEnvironment stores only names the data provider
   * reports as existing.
   */
  private String activeEnvironment;

  /**
   * Held weakly so this session does not keep the servlet session reachable; once it is collected,
   * getHttpSession returns empty.
   */
  private WeakReference<HttpSession> httpSession;
  /**
   * Fallback identifier returned by getHttpSessionIdentifier when no live HttpSession is
   * referenced.
   */
  private String httpSessionIdentifier;
  /**
   * Cached display text, either "42" or "42 (admin)", kept in step with sessionUser by
   * setSessionUser.
   */
  private String toString;

  /**
   * A new session has no user, so it starts anonymous and toString is only the id. Both locale
   * infos start as fresh LocaleInfo objects that carry no override yet.
   */
  Session(SecurityContext applicationSecurityContext, IRole sessionRole, int sessionId)
  {
    assert sessionRole != null : "Parameter _sessionRole must not be null";
    assert applicationSecurityContext != null : "Parameter _applicationSecurityContext must not be null";

    securityContext = applicationSecurityContext;
    this.sessionRole = sessionRole;
    this.sessionId = sessionId;
    this.toString = Integer.toString(sessionId);
    contentLocaleInfo = new LocaleInfo();
    formattingLocaleInfo = new LocaleInfo();
  }

  @Override
  public int getIdentifier()
  {
    return sessionId;
  }

  /**
   * Is the session user the unknown user; is no session user assigned to this session
   * @return true if user not set
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadSessionUserUnknown PERMISSION OR OWNS SessionReadSessionUserUnknown@SYSTEM PERMISSION")
  public boolean isSessionUserUnknown()
  {
    return sessionUser == null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadSessionUser PERMISSION OR OWNS SessionReadSessionUser@SYSTEM PERMISSION")
  public boolean isSessionUserSystemUser() throws PersistencyException
  {
    // The system user's equals receives the session user, so an anonymous session (null user)
    // yields false rather than failing.
    return getSecurityContext().getSystemUser().equals(getSessionUser());
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadSessionUser PERMISSION OR OWNS SessionReadSessionUser@SYSTEM PERMISSION")
  public IUser getSessionUser()
  {
    return sessionUser;
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionAssignRole PERMISSION OR OWNS SessionAssignRole@SYSTEM PERMISSION")
  public void assignRole(IRole role)
  {
    assert role != null : "Parameter role must not be null";

    // Replaced directly rather than through a transaction command, so a later rollback does not
    // undo a role assignment.
    sessionRole = role;
  }

  @Override
  public void authenticateSessionUser(String userName, Password password) throws PersistencyException,
          AuthenticationException
  {
    // -1 stands for "no current task", which is how every int-free convenience overload in this
    // class delegates.
    authenticateSessionUser(userName, password, -1L);
  }

  @Override
  @PermissionCheck("NOTHING")
  public void authenticateSessionUser(final String userName, final Password password, final long currentTaskId)
          throws PersistencyException, AuthenticationException
  {
    // The catch below re-throws a tunnelled AuthenticationException as itself, and any other
    // PersistencyException unchanged, so callers see the declared checked exceptions.
    try
    {
      securityContext.executeWithoutResult(transaction -> {
        try
        {
          // The lambda cannot throw the checked AuthenticationException, so it is wrapped in a
          // PersistencyException to leave the transaction.
          authenticateSessionUser(transaction, userName, password, currentTaskId);
        }
        catch (AuthenticationException ex)
        {
          throw new PersistencyException(ex);
        }
      });
    }
    catch (PersistencyException ex)
    { // unwrap checked exception from PersistencyException
      if (ex.getCause() instanceof AuthenticationException)
      {
        throw (AuthenticationException) ex.getCause();
      }
      throw ex;
    }
  }

  /**
   * Verifies the credentials through the security context and then switches the user within the
   * same transaction. Authentication, persistency and runtime exceptions pass through unchanged;
   * any other Throwable, such as an Error, is wrapped in a PersistencyException.
   */
  @ExecuteAsSystem
  void authenticateSessionUser(IPersistentTransaction transaction, String userName, Password password,
                  long currentTaskId) throws AuthenticationException, PersistencyException
  {
    try
    {
      IUser user = securityContext.authenticateUser(transaction, userName, password);
      changeSessionUser(transaction, user, INTERNAL_AUTHENTICATION_MODE, currentTaskId);
    }
    catch (AuthenticationException | PersistencyException | RuntimeException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      throw new PersistencyException(e);
    }
  }

  /**
   * Does nothing when the user equals the current one, so logging in again as the same user
   * notifies no extension and keeps the old mode. Otherwise the order is: log out the old user,
   * which notifies extensions of the logout, set the new user, notify extensions of the login,
   * then store the mode. The user must be non-null.
   */
  private void changeSessionUser(IPersistentTransaction transaction, IUser user, String _authenticationMode, long currentTaskId) throws PersistencyException
  {
    if (!user.equals(sessionUser))
    {
      logoutSessionUser(transaction, currentTaskId);
      setSessionUser(transaction, user);
      // The loginSession callbacks run after the new user is assigned, so an extension reading
      // this session already sees the new user.
      Sudo.exec(() -> {
        for (ISessionExtension extension : securityContext.getSecurityManager().getSessionExtensions())
        {
          extension.loginSession(Session.this, transaction, user);
        }
      });
      setAuthenticationMode(transaction, _authenticationMode);
    }
  }

  @Override
  public boolean loginSessionUser(String username, String password) throws PersistencyException
  {
    return loginSessionUser(username, password, -1L);
  }

  /**
   * Returns false only for an AuthenticationException; a PersistencyException still propagates to
   * the caller.
   */
  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId) throws PersistencyException
  {
    try
    {
      authenticateSessionUser(userName, new Password(password), currentTaskId);
      return true;
    }
    catch (AuthenticationException e)
    {
      return false;
    }
  }

  @Override
  @PermissionCheck("NOTHING")
  public boolean checkPassword(final String password) throws PersistencyException
  {
    // The name is read before the anonymous check, so for an anonymous session the placeholder
    // name is built and then discarded by the exception below.
    final String username = getSessionUserName();
    final Password pw = new Password(password);
    if (isSessionUserUnknown())
    {
      throw new IllegalStateException("Checking password is not possible since no user is logged in!");
    }
    try
    {
      // Only verifies the current user's password and never changes the session user. A wrong
      // password becomes false inside the transaction; the outer catch also maps a
      // PersistencyException caused by an AuthenticationException to false, while other failures
      // propagate.
      return securityContext.execute(transaction -> {
        try
        {
          securityContext.authenticateUser(transaction, username, pw);
          return true;
        }
        catch (AuthenticationException e)
        {
          return false;
        }
      });
    }
    catch (PersistencyException ex)
    { // unwrap checked exception from PersistencyException if incorrect password
      if (ex.getCause() instanceof AuthenticationException)
      {
        return false;
      }
      throw ex;
    }
  }

  /**
   * The attribute methods share one pattern: the session itself may always act while anonymous,
   * needs the matching Own permission once a user is known, and other sessions need the general
   * permission.
   */
  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionWriteOwnAttribute PERMISSION) OR OWNS SessionWriteAttribute PERMISSION OR OWNS SessionWriteAttribute@SYSTEM PERMISSION")
  public Object setAttribute(String attributeName, Object attributeValue)
  {
    return attributes.setAttribute(attributeName, attributeValue);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttribute PERMISSION) OR OWNS SessionReadAttribute PERMISSION OR OWNS SessionReadAttribute@SYSTEM PERMISSION")
  public Object getAttribute(String attributeName)
  {
    return attributes.getAttribute(attributeName);
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION) OR OWNS SessionDeleteAttribute PERMISSION OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION")
  public Object removeAttribute(String attributeName)
  {
    return attributes.removeAttribute(attributeName);
  }

  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttributeNames PERMISSION) OR OWNS SessionReadAttributeNames PERMISSION OR OWNS SessionReadAttributeNames@SYSTEM PERMISSION")
  public Set<String> getAttributeNames()
  {
    return attributes.getAttributeNames();
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION) OR OWNS SessionDeleteAttribute PERMISSION OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION")
  public void clearAttributes()
  {
    attributes.clearAttributes();
  }

  @Override
  public void logoutSessionUser() throws PersistencyException
  {
    logoutSessionUser(-1L);
  }

  @Override
  public void logoutSessionUser(final long currentTaskId) throws PersistencyException
  {
    // Opens its own transaction through the security context; the transactional overload below
    // does the work.
    securityContext.executeWithoutResult(transaction -> logoutSessionUser(transaction, currentTaskId));
  }

  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionLogoutSessionUser PERMISSION OR OWNS SessionLogoutSessionUser@SYSTEM PERMISSION")
  protected void logoutSessionUser(IPersistentTransaction transaction, long currentTaskId) throws PersistencyException
  {
    // Logging out an anonymous session is a no-op, so no extension is called.
    if (sessionUser != null)
    {
      // The system user session keeps its user; trying to log it out fails instead of leaving it
      // anonymous.
      if (this.equals(securityContext.getSystemUserSession()))
      {
        throw new IllegalStateException("Could not logout system user from system user session");
      }

      // Extensions are notified before the user is cleared, so they can still read the departing
      // user from this session; the authentication mode is left as it was.
      for (ISessionExtension extension : securityContext.getSecurityManager().getSessionExtensions())
      {
        extension.logoutSession(this, transaction, currentTaskId);
      }

      setSessionUser(transaction, null);
    }
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return securityContext;
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAbsent PERMISSION OR OWNS SessionReadAbsent@SYSTEM PERMISSION")
  public boolean isAbsent() throws PersistencyException
  {
    // An anonymous session is never absent; otherwise this reflects the logged-in user's absence
    // flag.
    if (sessionUser != null && sessionUser.isAbsent())
    {
      return true;
    }
    return false;
  }

  /**
   * Does this session's user currently substitute an absent user.
   *
   * @return whether this session has active substitutions
   * @throws PersistencyException
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadActiveSubstitutions PERMISSION OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION")
  public boolean hasActiveSubstitutions() throws PersistencyException
  {
    // A substitution counts as active only while the substituted user is absent; the loop stops at
    // the first active one.
    if (sessionUser != null)
    {
      List<IUserSubstitute> substitutions = sessionUser.getSubstitutions();
      for (IUserSubstitute substitute : substitutions)
      {
        if (substitute.getUser().isAbsent())
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadActiveSubstitutions PERMISSION OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION")
  public List<IUserSubstitute> getActiveSubstitutions() throws PersistencyException
  {
    // Returns a new list that is empty for an anonymous session, using the same absence test as
    // hasActiveSubstitutions.
    List<IUserSubstitute> activeSubsitutions = new ArrayList<>();
    if (sessionUser != null)
    {
      List<IUserSubstitute> substitutions = sessionUser.getSubstitutions();
      for (IUserSubstitute substitution : substitutions)
      {
        if (substitution.getUser().isAbsent())
        {
          activeSubsitutions.add(substitution);
        }
      }
    }
    return activeSubsitutions;
  }

  @Override
  public String getClusterNode()
  {
    return securityContext.getSecurityManager().getLocalClusterNodeName();
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION")
  public boolean isMemberThroughActiveSubstitution(String securityMemberName) throws PersistencyException
  {
    // The name is resolved through the security context; a name that matches no member yields
    // false instead of an exception.
    ISecurityMember securityMember =
            securityContext.findSecurityMember(securityMemberName);

    if (securityMember != null)
    {
      return isMemberThroughActiveSubstitution(securityMember);
    }
    return false;
  }

  @Override
  @PermissionCheck("SESSION OWNS SessionWriteHttpSessionIdentifier PERMISSION OR OWNS SessionWriteHttpSessionIdentifier@SYSTEM PERMISSION")
  public void setHttpSessionIdentifier(String _httpSessionIdentifier)
  {
    this.httpSessionIdentifier = _httpSessionIdentifier;
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadHttpSessionIdentifier PERMISSION OR OWNS SessionReadHttpSessionIdentifier@SYSTEM PERMISSION")
  public String getHttpSessionIdentifier()
  {
    // A live HttpSession's id takes precedence; the stored identifier is used when none was set or
    // the referenced session has been collected.
    return getHttpSession().map(session -> session.getId())
            .orElse(httpSessionIdentifier);
  }

  @Override
  public Optional<HttpSession> getHttpSession()
  {
    // Null until setHttpSession is first called.
    if (httpSession == null)
    {
      return Optional.empty();
    }
    return Optional.ofNullable(httpSession.get());
  }

  @Override
  public void setHttpSession(HttpSession httpSession)
  {
    // A null argument yields a reference whose get returns null, which getHttpSession also reports
    // as empty.
    this.httpSession = new WeakReference<>(httpSession);
  }

  /**
   * Get all sessions that belong to the same user
   *
   * @return list of sessions of this user
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAllMySessions PERMISSION OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION")
  public List<ISession> getMySessions()
  {
    // Scans every session of the security context, including this one, and casts each entry to
    // Session to read its user; an anonymous session returns an empty list.
    List<ISession> mySessions = new ArrayList<>();
    if (sessionUser != null)
    {
      List<ISession> sessions = securityContext.getSessions();
      for (ISession session : sessions)
      {
        if (sessionUser.equals(((Session) session).getSessionUser()))
        {
          mySessions.add(session);
        }
      }
    }
    return mySessions;
  }

  /**
   * Check if this session is not the only one for the particular user.
   *
   * @return true if other sessions exist for the same user
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAllMySessions PERMISSION OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION")
  public boolean hasMoreThanOneSession()
  {
    if (sessionUser == null)
    {
      return false;
    }

    List<ISession> sessions = securityContext.getSessions();
    for (ISession session : sessions)
    {
      // This session is excluded by equals, meaning same id and security context, so only other
      // sessions of the same user count.
      if (!session.equals(this) && sessionUser.equals(((Session) session).getSessionUser()))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission) throws PersistencyException
  {
    // The descriptor decides; this session is passed as the subject whose roles and users are
    // checked.
    return securityDescriptor.hasPermission(this, permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission) throws PersistencyException
  {
    securityDescriptor.checkPermission(this, permission);
  }

  /**
   * Called before deletion of this session.
   */
  void destroy(IPersistentTransaction transaction)
  {
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionCanActAsUser PERMISSION OR OWNS SessionCanActAsUser@SYSTEM PERMISSION")
  public boolean canActAsUser(IUser user) throws PersistencyException
  {
    // Adds only this method's permission check around the base class logic.
    return super.canActAsUser(user);
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionHasRole PERMISSION OR OWNS SessionHasRole@SYSTEM PERMISSION")
  public boolean hasRole(IRole role, boolean useSessionRoles) throws PersistencyException
  {
    // Checks in order: the session role (only when requested), the user's own roles, the roles of
    // non-personal active substitutions, and finally a developer user, for whom every role check
    // succeeds.
    if (useSessionRoles && sessionRole.isRole(role))
    {
      return true;
    }

    if (sessionUser != null)
    {
      if (Role.isRoleOf(role, sessionUser.getRoles()))
      {
        return true;
      }

      List<IUserSubstitute> activeSubstitutions = getActiveSubstitutions();
      for (IUserSubstitute substitute : activeSubstitutions)
      {
        if (!substitute.isPersonallyOnly() && substitute.getSubstitutionRole().isRole(role))
        {
          return true;
        }
      }
    }

    if (isDeveloperUser())
    {
      return true;
    }
    return false;
  }

  public Object getAdapter(Class adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadSessionUser PERMISSION OR OWNS SessionReadSessionUser@SYSTEM PERMISSION")
  public String getSessionUserName() throws PersistencyException
  {
    // An anonymous session gets a placeholder such as "Unknown User (Session 42)".
    IUser user = getSessionUser();
    if (user != null)
    {
      return user.getName();
    }
    return "Unknown User (Session " + getIdentifier() + ")";
  }

  @Override
  protected Collection<IRole> getRoles(boolean useSessionRoles) throws PersistencyException
  {
    // The insertion-ordered set removes duplicates while keeping precedence: session role, then
    // the user's roles, then substitution roles.
    Set<IRole> roles = new LinkedHashSet<>();

    if (useSessionRoles && sessionRole != null)
    {
      // the session role are roles off the session
      Role.addAllRoles(roles, sessionRole);
    }

    if (sessionUser != null)
    {
      // The roles that are assigned to the session's user
      Role.addAllRoles(roles, sessionUser.getRoles());

      // the roles of absent users who have
      // been replaced by this session's user (after adding other roles in order to retain precedence
      // of directly assigned roles)
      List<IUserSubstitute> substitutions = sessionUser.getSubstitutions();
      for (IUserSubstitute substitute : substitutions)
      {
        // Same test as getActiveSubstitutions plus the exclusion of personal-only substitutions,
        // which grant a user and not a role.
        if (substitute.getUser().isAbsent() && !substitute.isPersonallyOnly())
        {
          Role.addAllRoles(roles, substitute.getSubstitutionRole());
        }
      }
    }
    return roles;
  }

  @Override
  protected Collection<IUser> getUsers() throws PersistencyException
  {
    // The session user comes first, then the users of personal-only active substitutions, which
    // let this session act as those users; empty when anonymous.
    Set<IUser> users = new LinkedHashSet<>();

    if (sessionUser != null)
    {
      users.add(sessionUser);

      List<IUserSubstitute> substitutions = getActiveSubstitutions();
      for (IUserSubstitute substitute : substitutions)
      {
        if (substitute.isPersonallyOnly() && !users.contains(substitute.getUser()))
        {
          users.add(substitute.getUser());
        }
      }
    }
    return users;
  }

  /**
   * Returns the authentication mode of this session user.
   * @return the authentication mode
   */
  @Override
  public String getAuthenticationMode()
  {
    return this.authenticationMode;
  }

  /**
   * The old mode is captured before the command runs so postRollback can restore it.
   */
  void setAuthenticationMode(IPersistentTransaction transaction, final String _authenticationMode) throws PersistencyException
  {
    final String oldAuthenticationMode = this.authenticationMode;
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        Session.this.authenticationMode = _authenticationMode;
      }

      @Override
      public void postRollback()
      {
        Session.this.authenticationMode = oldAuthenticationMode;
      }
    });
  }

  /**
   * Assign a new user to this session
   *
   * @param _sessionUser the new session user
   * @throws PersistencyException
   */
  void setSessionUser(IPersistentTransaction transaction, final IUser _sessionUser) throws PersistencyException
  {
    // Both old values and the new display text are computed up front; for id 42 and a user named
    // "admin" the new text is "42 (admin)", and for null it is "42".
    final IUser oldSessionUser = this.sessionUser;
    final String oldToString = this.toString;
    final String newToString = Integer.toString(sessionId) + ((_sessionUser != null) ? " (" + _sessionUser.getName() + ")" : "");
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        Session.this.sessionUser = _sessionUser;
        Session.this.toString = newToString;
      }

      @Override
      public void postRollback()
      {
        Session.this.sessionUser = oldSessionUser;
        Session.this.toString = oldToString;
      }
    });
  }

  /**
   * Checks if this session is logged in as a user or member of a role that substitutes the specified user or a member of this role.
   * @param securityMember the security member to act on behalf of
   * @return true if this session is logged in as a user or member of a role that substitutes the specified user or a member of this role; otherwise false
   * @throws PersistencyException
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION")
  public boolean isMemberThroughActiveSubstitution(ISecurityMember securityMember) throws PersistencyException
  {
    // For a user: false when it is the session user itself, true only through a personal-only
    // active substitution for that user. Any member that is not a user is treated as a role: false
    // when the session user holds it directly, true through a non-personal active substitution
    // whose role matches.
    if (securityMember.isUser())
    {
      if (sessionUser != null && sessionUser.equals(securityMember))
      {
        return false; // we are the user and not a substitute
      }

      List<IUserSubstitute> activeSubstitutions = getActiveSubstitutions();
      for (IUserSubstitute substitute : activeSubstitutions)
      {
        if (substitute.isPersonallyOnly() && substitute.getUser().equals(securityMember))
        {
          return true;
        }
      }
      return false;
    }

    if (sessionUser != null && Role.isRoleOf((IRole) securityMember, sessionUser.getRoles()))
    {
      return false; // we are in the role and not substituting
    }
    List<IUserSubstitute> activeSubstitutions = getActiveSubstitutions();
    for (IUserSubstitute activeSubstitution : activeSubstitutions)
    {
      if (!activeSubstitution.isPersonallyOnly() && activeSubstitution.getSubstitutionRole().isRole((Role) securityMember))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public IUser getSessionUserInternal()
  {
    return sessionUser;
  }

  /**
   * Two sessions are equal if their ids and security contexts are the same.
   */
  @Override
  public boolean equals(Object obj)
  {
    // Compares via the ISession interface, so it can match any ISession implementation with the
    // same id and security context; hashCode uses the same two fields.
    boolean equal = false;
    if (obj instanceof ISession)
    {
      ISession otherSession = (ISession) obj;
      if (sessionId == otherSession.getIdentifier() &&
              securityContext.equals(otherSession.getSecurityContext()))
      {
        equal = true;
      }
    }
    return equal;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(sessionId).append(securityContext).toHashCode();
  }

  @Override
  public IRole getSessionRole()
  {
    return sessionRole;
  }

  /**
   * @return Returns the locale.
   */
  @Override
  public Locale getContentLocale()
  {
    return contentLocaleInfo.getLocale();
  }

  /**
   * @return Returns the locale.
   */
  @Override
  public Locale getFormattingLocale()
  {
    return formattingLocaleInfo.getLocale();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setContentLocale(Locale contentLocale)
  {
    // Stored as an override on the content locale info; getContentLocale reads the result back
    // through that info.
    contentLocaleInfo.setOverrideLocale(contentLocale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setContentLocale(String language, String country)
  {
    // Both codes must be two letters after trimming; "de" and "CH" pass, while "deu" or a null
    // value throw IllegalArgumentException before any locale is stored.
    testLocaleParameters(language, country);
    Locale locale = new Locale(language, country);
    contentLocaleInfo.setOverrideLocale(locale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFormattingLocale(Locale formattingLocale)
  {
    formattingLocaleInfo.setOverrideLocale(formattingLocale);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFormattingLocale(String language, String country)
  {
    // Same validation as for the content locale, applied to the formatting locale info.
    testLocaleParameters(language, country);
    Locale locale = new Locale(language, country);
    formattingLocaleInfo.setOverrideLocale(locale);
  }

  /**
   * @return Returns the contentLocaleInfo.
   */
  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    return contentLocaleInfo;
  }

  /**
   * @return Returns the formattingLocaleInfo.
   */
  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    return formattingLocaleInfo;
  }

  /**
   * Tests parameter passed to create a new {@link Locale} object.
   *
   * @param language
   * @param country
   * @throws IllegalArgumentException if the parameter definitions does not match
   */
  private void testLocaleParameters(String language, String country)
  {
    // Shared validation for both locale setters.
    if (language == null || language.trim().length() != 2)
    {
      throw new IllegalArgumentException("Illegal patameter \"language\". Must be a two letter language code.");
    }
    if (country == null || country.trim().length() != 2)
    {
      throw new IllegalArgumentException("Illegal patameter \"country\". Must be a two letter country code.");
    }
  }

  @Override
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    return securityContext.getSecurityContextAndDescriptor(transaction);
  }

  @Override
  public void authenticateSessionUser(IUser user, String _authenticationMode) throws AuthenticationException, PersistencyException
  {
    authenticateSessionUser(user, _authenticationMode, -1L);
  }

  /**
   * Assigns an already identified user without checking a password; the user and mode must be
   * non-null, and the AuthenticationException tunnelling matches the name-and-password overload.
   */
  @Override
  @PermissionCheck("NOTHING")
  public void authenticateSessionUser(final IUser user, final String _authenticationMode, final long currentTaskId)
          throws PersistencyException, AuthenticationException
  {
    API.checkParameterNotNull(user, "user");
    API.checkParameterNotNull(_authenticationMode, "_authenticationMode");
    try
    {
      securityContext.executeWithoutResult(transaction -> {
        try
        {
          authenticateSessionUser(transaction, user, _authenticationMode, currentTaskId);
        }
        catch (AuthenticationException ex)
        {
          throw new PersistencyException(ex);
        }
      });
    }
    catch (PersistencyException ex)
    { // unwrap checked exception from PersistencyException
      if (ex.getCause() instanceof AuthenticationException)
      {
        throw (AuthenticationException) ex.getCause();
      }
      throw ex;
    }
  }

  void authenticateSessionUser(IPersistentTransaction transaction, IUser user, String _authenticationMode, long currentTaskId)
          throws PersistencyException, AuthenticationException
  {
    // prevent to authenticate a system user with a mode that is not "SYSTEM"
    if (!"SYSTEM".equals(_authenticationMode))
    {
      securityContext.throwAuthenticationExceptionIfUserIsSystemUser(transaction, user.getName());
    }

    // Any other user, and the system user in mode "SYSTEM", goes straight to the user switch.
    changeSessionUser(transaction, user, _authenticationMode, currentTaskId);
  }

  @Override
  public String getActiveEnvironment()
  {
    return activeEnvironment;
  }

  @Override
  public void setActiveEnvironment(String name) throws PersistencyException, NoSuchElementException
  {
    // Null, empty or whitespace-only names clear the environment; an unknown name throws and
    // leaves the previous value in place.
    if (StringUtils.isBlank(name))
    {
      this.activeEnvironment = null;
    }
    else
    {
      if (!securityContext.getSecurityContextDataProvider().existEnvironment(name))
      {
        throw new NoSuchElementException("The environment " + name + " does not exist");
      }
      this.activeEnvironment = name;
    }
  }

  @Override
  public String toString()
  {
    return toString;
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
  {
    // A null attribute name asks whether the given session is this one; "UserUnknown" and
    // "UserKnown" test this session's user state, matching the MATCHES THIS, THIS.UserUnknown and
    // THIS.UserKnown terms of the checks above. Any other name throws.
    if (attributeName == null)
    {
      return session.equals(this);
    }
    if (attributeName.equals("UserUnknown"))
    {
      return isSessionUserUnknown();
    }
    if (attributeName.equals("UserKnown"))
    {
      return !isSessionUserUnknown();
    }
    throw new IllegalArgumentException("Illegal value '" + attributeName + "' for argument attributeName");
  }

  @Override
  protected IUser getUser()
  {
    // The base class works with the session user, which is null while anonymous.
    return getSessionUser();
  }

  /**
   * Authenticates the specified user with the specified password and assigns him/her to this session.
   * @param userName the name of the user to be logged in
   * @param password the password of the specified user
   * @throws PersistencyException if an error occurs while retrieving user information
   * @throws AuthenticationException if the login process fails
   * @param currentTaskId the current TaskId. -1 if not given.
   * @deprecated use {@link #authenticateSessionUser(String, Password, long)}
   */
  @Override
  @Deprecated
  public void authenticateSessionUser(String userName, Password password, int currentTaskId) throws PersistencyException, AuthenticationException
  {
    // The int task id is converted to long and handed to the long overload; the other int-based
    // variants below follow the same pattern.
    authenticateSessionUser(userName, password, TableKeyCompatibilityConvertor.convertToLong(currentTaskId));
  }

  /**
   * @see ch.veltavan.ivy.security.ISessionInternal#loginSessionUser(String, String, int)
   * @deprecated use {@link #loginSessionUser(String, String, long)}
   */
  @Override
  @Deprecated
  public boolean loginSessionUser(String username, String password, int currentTaskId) throws PersistencyException
  {
    return loginSessionUser(username, password, TableKeyCompatibilityConvertor.convertToLong(currentTaskId));
  }

  /**
   * Logs out currently logged in user.
   * @throws PersistencyException if an error occurs while logging out session user
   * @deprecated use {@link #logoutSessionUser(long)}
   */
  @Override
  @Deprecated
  public void logoutSessionUser(int currentTaskId) throws PersistencyException
  {
    logoutSessionUser(TableKeyCompatibilityConvertor.convertToLong(currentTaskId));
  }

  /**
   * {@inheritDoc}
   * @deprecated use {@link #authenticateSessionUser(IUser, String, long)}
   */
  @Override
  @Deprecated
  public void authenticateSessionUser(IUser user, String _authenticationMode, int currentTaskId)
          throws PersistencyException, AuthenticationException
  {
    authenticateSessionUser(user, _authenticationMode, TableKeyCompatibilityConvertor.convertToLong(currentTaskId));
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer)
  {
    // A fresh authenticator bound to this session handles the principal supplied by the web
    // container.
    new WebContainerApprovedUserAuthenticator(this).authenticate(userProvidedByWebContainer);
  }

}
