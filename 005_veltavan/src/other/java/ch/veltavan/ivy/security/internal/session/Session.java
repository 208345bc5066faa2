/*
 * Represents one security session: it holds the session user, its authentication mode, named
 * attributes, content and formatting locales, and at most one HTTP session per servlet context.
 * Login, logout and user switching go through SessionUserAuthenticator, which ends in
 * setSessionUser. There the user, cached toString and authentication mode change inside a
 * persistent transaction command and are restored if that transaction rolls back. Reads of
 * attributes, substitutions, roles and sibling sessions run their body through Secure(this).exec,
 * and each carries a PermissionCheck expression naming the session state or permission that grants
 * access. Equality rests only on the session id and security context.
 */
package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.api.API;
import ch.veltavan.ivy.language.LanguageConfigurator;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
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
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.auth.UserPasswordAuthentication;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
import ch.veltavan.ivy.security.internal.role.Role;
import ch.veltavan.ivy.security.internal.user.User;
import ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.session.AuthenticationResult;
import ch.veltavan.security.Password;
import ch.veltavan.util.attribute.impl.AttributeStore;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.security.Principal;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementation of user session
 * 
 */
class Session extends AbstractUserToken implements ISessionInternal, IAuthorisableWithAttribute
{
  /**
   * Together with securityContext this is the whole identity used by equals and hashCode.
   */
  private final int sessionId;
  private String globalCookieId;
  private final SecurityContext securityContext;
  private final SessionEventLogger sessionEventLogger;
  private final Instant createdAt;
  private final String creationReason;
  private Instant lastAccessedAt;
  private boolean isNew = true;
  /**
   * A null value marks an anonymous session. Every method that reads it treats null as "no user"
   * instead of failing.
   */
  private IUser sessionUser;
  private String authenticationMode;
  private final LocaleInfo contentLocaleInfo;
  private final LocaleInfo formattingLocaleInfo;
  /**
   * Maps each servlet context to its bound HTTP session. The concurrent map keeps computeIfAbsent
   * and the two-argument remove atomic when several requests touch the session at once.
   */
  private final Map<ServletContext, HttpSession> httpSessions;
  private final AttributeStore<Object> attributes;
  private final boolean isTemporary;
  /**
   * Cached display text, kept in step with sessionUser by setSessionUser so toString does no work
   * on each call.
   */
  private String toString;

  Session(SecurityContext securityContext, int sessionId, String creationReason,
          SessionEventLogger sessionEventLogger, boolean isTemporary)
  {
    attributes = new AttributeStore<Object>();
    httpSessions = new ConcurrentHashMap<>();
    this.securityContext = securityContext;
    this.sessionEventLogger = sessionEventLogger;
    createdAt = Instant.now();
    lastAccessedAt = createdAt;
    this.creationReason = creationReason;
    this.sessionId = sessionId;
    // Starts as the anonymous form, for example session 42 gives "42 (anonymous)".
    toString = createToString(sessionId, null);
    // The content locale is derived from the user's language. The formatting locale uses
    // formattingLocale below, so the two can differ for the same user.
    contentLocaleInfo = new LocaleInfo(this, IUser::getLanguage, LanguageConfigurator::content);
    formattingLocaleInfo = new LocaleInfo(this, Session::formattingLocale, LanguageConfigurator::formatting);
    this.isTemporary = isTemporary;
  }

  @Override
  public String creationReason()
  {
    return creationReason;
  }

  /**
   * Falls back to the user's content language when no separate formatting language is set, so a
   * user with only a language configured gets the same locale for both.
   */
  private static Locale formattingLocale(IUser user)
  {
    var formattingLocale = user.getFormattingLanguage();
    if (formattingLocale != null)
    {
      return formattingLocale;
    }
    return user.getLanguage();
  }

  @Override
  public int getIdentifier()
  {
    return sessionId;
  }

  @Override
  public boolean isSessionUserUnknown()
  {
    if (sessionUser == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isTemporary()
  {
    return isTemporary;
  }
  
  @Override
  public boolean isSessionUserSystemUser()
  {
    // A session in the system security context is never reported as the system user. Elsewhere the
    // system user is compared to the session user, so an anonymous session gives false.
    if (securityContext.isSystem())
    {
			return false;
    }
    return securityContext.users().system().equals(sessionUser);
  }

  @Override
  public IUser getSessionUser()
  {
    return sessionUser;
  }

  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId)
  {
    // Authentication runs inside Sudo.get. A failed result is rethrown as its exception here,
    // while login below hands the result back to the caller.
    var result = Sudo.get(() -> new SessionUserAuthenticator(this).authenticateUser(userName, password, currentTaskId));
    if (result.failed())
    {
      throw result.exception();
    }
  }

  @Override
  public void changeSessionUser(IUser user, String authenticationMode)
  {
    new SessionUserAuthenticator(this).changeSessionUser(user, authenticationMode);
  }

  @Override
  public AuthenticationResult login(String userName, String password)
  {
    // Passes -1L as the task id because this entry point has no current task.
    return Sudo.get(() -> new SessionUserAuthenticator(this).authenticateUser(userName, new Password(password), -1L));
  }

  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId)
  {
    var result = Sudo.get(() -> new SessionUserAuthenticator(this).authenticateUser(userName, new Password(password), currentTaskId));
    return result.success();
  }

  @Override
  public boolean checkPassword(String password)
  {
    // Only verifies the given password against the logged-in user's name in a fresh security
    // context transaction. The session user is left unchanged, and an anonymous session throws
    // IllegalStateException.
    return Sudo.get(() ->
    {
      if (isSessionUserUnknown())
      {
        throw new IllegalStateException("Checking password is not possible since no user is logged in!");
      }
      var username = getSessionUserName();
      var pw = new Password(password);
      return securityContext.execute(tx -> new UserPasswordAuthentication(securityContext, tx).authenticate(username, pw).success());
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown)"
          + " OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionWriteOwnAttribute PERMISSION)"
          + " OR OWNS SessionWriteAttribute PERMISSION"
          + " OR OWNS SessionWriteAttribute@SYSTEM PERMISSION")
  public Object setAttribute(final String attributeName, final Object value)
  {
    // The check lets an anonymous session write its own attributes freely. A logged-in session
    // needs SessionWriteOwnAttribute, and any other caller needs SessionWriteAttribute in this or
    // the system context. The value returned is whatever the AttributeStore gives back.
    return new Secure(this) {}.exec(() ->
    {
      return attributes.setAttribute(attributeName, value);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown)"
          + " OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttribute PERMISSION)"
          + " OR OWNS SessionReadAttribute PERMISSION"
          + " OR OWNS SessionReadAttribute@SYSTEM PERMISSION")
  public Object getAttribute(final String attributeName)
  {
    // Same pattern as setAttribute, using the read permissions.
    return new Secure(this) {}.exec(() ->
    {
      return attributes.getAttribute(attributeName);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown)"
          + " OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION)"
          + " OR OWNS SessionDeleteAttribute PERMISSION"
          + " OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION")
  public Object removeAttribute(final String attributeName)
  {
    // Uses the delete permissions, the same ones clearAttributes checks.
    return new Secure(this) {}.exec(() ->
    {
      return attributes.removeAttribute(attributeName);
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown)"
          + " OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttributeNames PERMISSION)"
          + " OR OWNS SessionReadAttributeNames PERMISSION"
          + " OR OWNS SessionReadAttributeNames@SYSTEM PERMISSION")
  public Set<String> getAttributeNames()
  {
    return new Secure(this) {}.exec(() ->
    {
      return attributes.getAttributeNames();
    });
  }

  @Override
  @PermissionCheck("SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown)"
          + " OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION)"
          + " OR OWNS SessionDeleteAttribute PERMISSION"
          + " OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION")
  public void clearAttributes()
  {
    // Guarded by the delete permissions, not a separate clear permission.
    new Secure(this) {}.exec(() ->
    {
      attributes.clearAttributes();
    });
  }

  @Override
  public void logoutSessionUser(long currentTaskId)
  {
    new SessionUserAuthenticator(this).logoutSessionUser(currentTaskId);
  }

  @Override
  public ISecurityContext getSecurityContext()
  {
    return securityContext;
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAbsent PERMISSION OR OWNS SessionReadAbsent@SYSTEM PERMISSION")
  public boolean isAbsent()
  {
    return new Secure(this) {}.exec(() ->
    {
      // An anonymous session is never absent.
      return sessionUser != null && sessionUser.isAbsent();
    });
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadActiveSubstitutions PERMISSION OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION")
  public boolean hasActiveSubstitutions()
  {
    return new Secure(this) {}.exec(() ->
    {
      if (sessionUser != null)
      {
        // Only reports whether the list is non-empty. The substitutions themselves come from the
        // user object.
        return !sessionUser.getActiveSubstitutions().isEmpty();
      }
      return false;
    });
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadActiveSubstitutions PERMISSION OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION")
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    return new Secure(this) {}.exec(() ->
    {
      if (sessionUser == null)
      {
        // An anonymous session has no substitutions, so an empty immutable list is returned
        // instead of null.
        return List.of();
      }
      return sessionUser.getActiveSubstitutions();
    });
  }

  @Override
  public String getClusterNode()
  {
    // Reports the local node of the security manager, not a value stored in this session.
    return securityContext.getSecurityManager().getLocalClusterNodeName();
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION")
  public boolean isMemberThroughActiveSubstitution(String securityMemberName)
  {
    return new Secure(this) {}.exec(() ->
    {
      // An unknown member name yields false rather than an exception. A found member goes to the
      // overload taking ISecurityMember, which runs its own Secure block inside this one.
      var member = securityContext.members().find(securityMemberName);
      if (member == null)
      {
        return false;
      }
      return isMemberThroughActiveSubstitution(member);
    });
  }

  @Override
  public Set<String> getHttpSessionIdentifiers()
  {
    // Built from the snapshot in getHttpSessions, so it does not change if the map changes later.
    return getHttpSessions().stream().map(HttpSession::getId).collect(Collectors.toSet());
  }

  @Override
  public Set<HttpSession> getHttpSessions()
  {
    // Returns an immutable snapshot of the values. The live map is never exposed to callers.
    return Set.copyOf(httpSessions.values());
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> sessionSupplier)
  {
    // The supplier runs only when the servlet context has no HTTP session yet. An existing session
    // is returned without creating a new one.
    return httpSessions.computeIfAbsent(servletContext, context -> createAndReferenceHttpSession(sessionSupplier));
  }

  private HttpSession createAndReferenceHttpSession(Supplier<HttpSession> sessionSupplier)
  {
    var session = sessionSupplier.get();
    // The new HTTP session gets a back-reference to this session, so addHttpSession and
    // findIvySession can later tell which session owns it.
    IHttpToSecuritySessionMapper.addReferenceFromHttpSessionToIvySession(session, this);
    return session;
  }

  @Override
  public boolean addHttpSession(HttpSession httpSession)
  {
    // A null HTTP session is ignored and reported as not added.
    if (httpSession == null)
    {
      return false;
    }

    // The mapper decides ownership. Without a back-reference the session counts as unclaimed, even
    // if this map already holds it.
    var ivySessionOfHttpSession = IHttpToSecuritySessionMapper.findIvySession(httpSession);
    if (ivySessionOfHttpSession.isEmpty())
    {
      // HTTP session unknown, does not belong to another Ivy session
      // => add to this Ivy current session
      var session = httpSessions.computeIfAbsent(httpSession.getServletContext(), context -> httpSession);
      // Identity comparison shows whether our session was stored. If a different HTTP session
      // already occupies the same servlet context, computeIfAbsent returns that one and nothing is
      // added.
      if (session == httpSession)
      {
        // Reference from HTTP session to this Ivy session can be added?
        if (IHttpToSecuritySessionMapper.addReferenceFromHttpSessionToIvySession(httpSession, this))
        {
          // Yes, OK
          return true;
        }
        // No, cleanup
        httpSessions.remove(httpSession.getServletContext(), httpSession);
      }
      // Already added to this Ivy session or failure
      return false;
    }

    // HTTP session belongs to another Ivy session?
    // nothing changes
    return equals(ivySessionOfHttpSession.get());
  }

  @Override
  public void removeHttpSession(HttpSession httpSession)
  {
    // The conditional remove leaves a different HTTP session for the same context in place. The
    // back-reference on the given session is removed regardless.
    httpSessions.remove(httpSession.getServletContext(), httpSession);
    IHttpToSecuritySessionMapper.removeReferenceFromHttpSessionToIvySession(httpSession);
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAllMySessions PERMISSION OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION")
  public List<ISession> getMySessions()
  {
    // The method reference is evaluated inside Secure, so mySessions runs only after the
    // permission check.
    return new Secure(this) {}.exec(this::mySessions);
  }

  private List<ISession> mySessions()
  {
    if (sessionUser == null)
    {
      return List.of();
    }
    // The list comes from the context's session registry for this user, so it can include sessions
    // of other clients.
    return securityContext.sessions().ofUser(sessionUser);
  }

  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadAllMySessions PERMISSION OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION")
  public boolean hasMoreThanOneSession()
  {
    // For example, a user logged in from two browsers gives size 2 and true. An anonymous session
    // gives 0 and false.
    return new Secure(this) {}.exec(() -> mySessions().size() > 1);
  }

  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    // This session acts as the token the descriptor evaluates. The permission logic lives in the
    // descriptor.
    return securityDescriptor.hasPermission(this, permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    securityDescriptor.checkPermission(this, permission);
  }

  /**
   * <p>
   * The session, if it is substitute of another user, can be replaced by
   * this user.
   * </p>
   * 
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionCanActAsUser PERMISSION OR OWNS SessionCanActAsUser@SYSTEM PERMISSION")
  public boolean canActAsUser(IUser user)
  {
    return new Secure(this) {}.exec(() ->
    {
      // Delegates to the superclass logic once the session-level permission check has passed.
      return super.canActAsUser(user);
    });
  }

  /**
   * <p>
   * The user has a particular role either because he is directly a member of this role or he has been
   * substituted by another user (which is a member of the role). A developer user has every role.
   * </p>
   * 
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionHasRole PERMISSION OR OWNS SessionHasRole@SYSTEM PERMISSION")
  public boolean hasRole(IRole role)
  {
    return new Secure(this) {}.exec(() ->
    {
      // Checks in this order: direct roles, then role substitutions, then the developer flag. The
      // developer check is reached even for anonymous sessions.
      if (sessionUser != null)
      {
        if (Role.isRoleOf(role, sessionUser.getRoles()))
        {
          return true;
        }
        if (hasRoleBySubstitution(role))
        {
          return true;
        }
      }

      if (isDeveloperUser())
      {
        return true;
      }

      return false;
    });
  }

  /**
   * Calls the public getActiveSubstitutions, so this runs a nested Secure block. Only role
   * substitutions count here, never personal-only ones, and each is matched with isRole.
   */
  private boolean hasRoleBySubstitution(IRole role)
  {
    return getActiveSubstitutions().stream()
            .filter(substitute -> !substitute.isPersonallyOnly())
            .map(IUserSubstitute::getSubstitutionRole)
            .anyMatch(substituteRole -> substituteRole.isRole(role));
  }

  @Override
  public String getSessionUserName()
  {
    if (sessionUser == null)
    {
      return "Unknown User (Session " + sessionId + ")";
    }
    return sessionUser.getName();
  }

  @Override
  protected Collection<IRole> getRoles()
  {
    // The LinkedHashSet drops duplicates and keeps the user's own roles ahead of roles gained
    // through substitution.
    var roles = new LinkedHashSet<IRole>();
    if (sessionUser != null)
    {
      Role.addAllRoles(roles, sessionUser.getRoles());

      // Reads substitutions straight from the user with no permission wrapper, unlike
      // hasRoleBySubstitution.
      sessionUser.getActiveSubstitutions().stream()
        .filter(substitute -> !substitute.isPersonallyOnly())
        .map(IUserSubstitute::getSubstitutionRole)
        .forEach(role -> Role.addAllRoles(roles, role));
    }
    return roles;
  }

  @Override
  protected Collection<IUser> getUsers(IUserToken.SubstituteInclusion substituteOption)
  {
    // The session user comes first. With INCLUDE, each user covered by a personal-only
    // substitution follows. With any other option only the session user is returned, and an
    // anonymous session gives an empty set.
    var users = new LinkedHashSet<IUser>();
    if (sessionUser != null)
    {
      users.add(sessionUser);
      if (substituteOption == IUserToken.SubstituteInclusion.INCLUDE)
      {
        getActiveSubstitutions().stream()
                .filter(IUserSubstitute::isPersonallyOnly)
                .map(IUserSubstitute::getUser)
                .forEach(users::add);
      }
    }
    return users;
  }

  /**
   * <p>
   * Set a new session user.
   * </p>
   *
   * @param user new session user to set
   */
  void setSessionUser(IPersistentTransaction tx, IUser user, String authenticationMode)
  {
    // All old values and the new display text are captured before the command is queued.
    // postRollback can then restore them exactly, whatever ran in between.
    var oldSessionUser = sessionUser;
    var oldToString = toString;
    var newToString = createToString(sessionId, user);
    var oldAuthenticationMode = this.authenticationMode;
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        // The log text is built lazily through a supplier. The state change happens only when the
        // transaction executes the command, not when this method is called.
        sessionEventLogger.log(sessionId, () -> user(oldSessionUser, user) + " on session" + authMode(authenticationMode));
        sessionUser = user;
        toString = newToString;
        Session.this.authenticationMode = authenticationMode;
      }

      @Override
      public void postRollback()
      {
        // Undoes all three fields together, so the user, display text and authentication mode
        // never disagree after a rollback.
        sessionEventLogger.log(sessionId, () -> "Rollback set user on session ");
        sessionUser = oldSessionUser;
        toString = oldToString;
        Session.this.authenticationMode = oldAuthenticationMode;
      }
    });
    // A logout (null user) does not update the login time. A new user has its login time recorded
    // in the same transaction, and this cast requires the internal User implementation.
    if (user != null)
    {
      ((User) user).loggedIn(tx, new Date()); // update last login time of new session user
    }
  }

  /**
   * Examples: null to null gives "Logout user". A to null gives "Logout user ctx/A (id)". A to B
   * gives "Set user ctx/B (id) (oldUser=ctx/A (id))". The caller appends " on session" and the
   * auth mode.
   */
  private static String user(IUser oldUser, IUser newUser)
  {
    if (newUser == null)
    {
      if (oldUser == null)
      {
        return "Logout user";
      }
      return "Logout user " + toString(oldUser);
    }
    String newUserLog = "Set user " + newUser.getSecurityContext().getName() + "/" + newUser.getName() + " ("
            + newUser.getSecurityMemberId() + ")";
    if (oldUser != null)
    {
      newUserLog += " (oldUser=" + toString(oldUser) + ")";
    }
    return newUserLog;
  }

  private static final String toString(IUser user)
  {
    return user.getSecurityContext().getName() + "/" + user.getName() + " (" + user.getSecurityMemberId() + ")";
  }

  private static String authMode(String authenticationMode)
  {
    // A null or empty mode adds nothing, so the log line ends at "on session".
    if (StringUtils.isEmpty(authenticationMode))
    {
      return "";
    }
    return " authenticated with " + authenticationMode;
  }

  private static String createToString(int sessionId, IUser user)
  {
    // For example, id 7 with user u1 gives "7 u1". With no user it gives "7 (anonymous)".
    String username = (user == null) ? "(anonymous)" : user.getName();
    return sessionId + " " + username;
  }

  /**
   * <p>
   * The user (associated with this session) is not a direct member of
   * the security member but has a substitution for the user/role which
   * is.
   * </p>
   * 
   */
  @Override
  @PermissionCheck("SESSION MATCHES THIS OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION")
  public boolean isMemberThroughActiveSubstitution(final ISecurityMember securityMember)
  {
    return new Secure(this) {}.exec(() ->
    {
      return memberThroughActiveSubstitution(securityMember);
    });
  }

  private Boolean memberThroughActiveSubstitution(final ISecurityMember securityMember)
  {
    // An anonymous session has no substitutions, so it is never a member through one.
    if (sessionUser == null)
    {
      return false;
    }

    final List<IUserSubstitute> substitutions = sessionUser.getActiveSubstitutions();
    // Any member that is not a user is cast to IRole, so only those two kinds are expected here.
    if (securityMember.isUser())
    {
      return checkUserSubstitution((IUser) securityMember, substitutions);
    }
    else
    {
      return checkRoleSubstitution((IRole) securityMember, substitutions);
    }
  }

  private Boolean checkUserSubstitution(final IUser user, final List<IUserSubstitute> substitutions)
  {
    // Only personal-only substitutions name a specific user. The member matches when that user
    // equals the given one.
    return substitutions
            .stream()
            .filter(IUserSubstitute::isPersonallyOnly)
            .anyMatch(s -> s.getUser().equals(user));
  }

  private boolean checkRoleSubstitution(final IRole role, final List<IUserSubstitute> substitutions)
  {
    // A direct role holder is not a member "through substitution", so false is returned even if a
    // substitution also grants the role.
    if (Role.isRoleOf(role, sessionUser.getRoles()))
    {
      return false;
    }

    return substitutions
            .stream()
            .filter(s -> !s.isPersonallyOnly())
            .anyMatch(s -> s.getSubstitutionRole().isRole(role));
  }

  @Override
  public IUser getSessionUserInternal()
  {
    return sessionUser;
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

    // Any ISession with the same id and security context is equal, not only this class. hashCode
    // uses exactly the same two fields to stay consistent.
    if (obj instanceof ISession)
    {
      final ISession other = (ISession) obj;
      return new EqualsBuilder()
              .append(sessionId, other.getIdentifier())
              .append(securityContext, other.getSecurityContext())
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(sessionId)
            .append(securityContext)
            .toHashCode();
  }

  @Override
  public Locale getContentLocale()
  {
    // LocaleInfo resolves the current locale from the accessor chosen in the constructor.
    return contentLocaleInfo.current();
  }
  
  @Override
  public Locale getFormattingLocale()
  {
    return formattingLocaleInfo.current();
  }

  @Override
  public void setContentLocale(Locale contentLocale)
  {
    // Stores a session-level locale in the LocaleInfo rather than changing the user's stored
    // language.
    contentLocaleInfo.session(contentLocale);
  }
  
  @Override
  public void setFormattingLocale(Locale formattingLocale)
  {
    formattingLocaleInfo.session(formattingLocale);
  }
  
  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    return contentLocaleInfo;
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    return formattingLocaleInfo;
  }
  
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return securityContext.getSecurityContext(tx);
  }

  @Override
  public void authenticateSessionUser(IUser user, String authMode, long currentTaskId)
  {
    // Both arguments are checked before the privileged block, so a null fails fast and does no
    // work.
    API.checkParameterNotNull(user, "user");
    API.checkParameterNotNull(authMode, "authMode");
    
    Sudo.run(() -> 
    {
      new SessionUserAuthenticator(this).authenticateIvyUser(user, authMode, currentTaskId);
    });
  }
  
  @Override
  public String getAuthenticationMode()
  {
    return authenticationMode;
  }

  @Override
  public String toString()
  {
    return toString;
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession targetSession, String attributeName)
  {
    // Answers the MATCHES terms of the PermissionCheck expressions. A null name tests whether the
    // target is this same session. "UserUnknown" and "UserKnown" test login state, and any other
    // name throws IllegalArgumentException.
    if (attributeName == null)
    {
      // Unconditionally return match flag
      return equals(targetSession);
    }
    if ("UserUnknown".equals(attributeName))
    {
      return isSessionUserUnknown();
    }
    if ("UserKnown".equals(attributeName))
    {
      return !isSessionUserUnknown();
    }
    throw new IllegalArgumentException("Illegal value '" + attributeName + "' for argument attributeName");
  }

  @Override
  protected IUser getUser()
  {
    // Supplies the superclass with the current session user, which may be null for an anonymous
    // session.
    return getSessionUser();
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer)
  {
    // The principal the web container has already approved is passed on to the authenticator
    // unchanged.
    new SessionUserAuthenticator(this).authenticateWebUser(userProvidedByWebContainer);
  }

  @Override
  public void setGlobalCookieId(String cookieId)
  {
    this.globalCookieId = cookieId;
  }

  @Override
  public String getGlobalCookieId()
  {
    return globalCookieId;
  }

  @Override
  public Instant createdAt()
  {
    return createdAt;
  }

  @Override
  public Instant lastAccessedAt()
  {
    return lastAccessedAt;
  }

  @Override
  public void accessed()
  {
    // After the first access isNew stays false. Nothing in this class sets it back to true.
    lastAccessedAt = Instant.now();
    isNew = false;
  }

  @Override
  public boolean isNew()
  {
    return isNew;
  }
}
