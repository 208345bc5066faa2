/*
 * Holds the state of one login session in a security context: the logged-in user, how that user
 * was authenticated, the locales, the attributes and the HTTP sessions bound to it. Logins are
 * handed to SessionUserAuthenticator, and several of those calls run inside Sudo. setSessionUser
 * switches the user through a transaction command that restores the old user, display string and
 * auth mode on rollback. Attribute access and queries on roles, substitutions and sibling sessions
 * run in Secure blocks whose @PermissionCheck expressions use matchesAttribute for THIS.UserKnown
 * and THIS.UserUnknown. Roles and users for the inherited token logic come from the session user
 * plus its active substitutions.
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

import java.security.Principal;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * RESTRICTED!!! do not use directly!
 */
@SuppressWarnings("restriction")
class Session extends AbstractUserToken implements ISessionInternal, IAuthorisableWithAttribute
{
  /**
   * Together with securityContext this forms the session's identity in equals and hashCode, and it
   * appears in toString and in the unknown-user name.
   */
  private final int sessionId;
  private String globalCookieId;
  private final SecurityContext securityContext;
  private final SessionEventLogger sessionEventLogger;
  /**
   * createdAt and lastAccessedAt start out equal, and only accessed() moves lastAccessedAt
   * forward.
   */
  private final Instant createdAt;
  private final String creationReason;
  private Instant lastAccessedAt;
  /**
   * Stays true until the first call to accessed().
   */
  private boolean isNew = true;

  /**
   * Null means no user is logged in; the queries below then answer false, empty or the anonymous
   * defaults. Only setSessionUser's transaction command reassigns it.
   */
  private IUser sessionUser;
  /**
   * Null until a user is set; stays null if the auth mode passed in is null.
   */
  private String authenticationMode;

  /**
   * Content locale is derived from IUser::getLanguage; the formatting locale uses formattingLocale
   * below, which can fall back to the language.
   */
  private final LocaleInfo contentLocaleInfo;
  private final LocaleInfo formattingLocaleInfo;

  /**
   * Keyed by ServletContext, so each web context holds at most one HttpSession for this session.
   */
  private final Map<ServletContext, HttpSession> httpSessions = new ConcurrentHashMap<>(); // multiple httpSessions can be there at runtime in one ivy session
  /**
   * Read and changed only through the Secure-wrapped attribute methods below.
   */
  private final AttributeStore<Object> attributes = new AttributeStore<>();

  /**
   * Cached display string, rebuilt in setSessionUser, so toString() does no work, e.g. "7
   * (anonymous)".
   */
  private String toString;
  private final boolean isTemporary;

  /**
   * A new session has no user, so for id 7 toString starts as "7 (anonymous)". Each LocaleInfo
   * gets this session, a function that reads a locale from the user and a LanguageConfigurator
   * accessor.
   */
  Session(SecurityContext securityContext, int sessionId, String creationReason, SessionEventLogger sessionEventLogger,
      boolean isTemporary)
  {
    this.securityContext = securityContext;
    this.sessionEventLogger = sessionEventLogger;
    this.createdAt = Instant.now();
    this.lastAccessedAt = createdAt;
    this.creationReason = creationReason;
    this.sessionId = sessionId;
    this.toString = createToString(sessionId, null);
    this.contentLocaleInfo = new LocaleInfo(this, IUser::getLanguage, LanguageConfigurator::content);
    this.formattingLocaleInfo = new LocaleInfo(this, Session::formattingLocale, LanguageConfigurator::formatting);
    this.isTemporary = isTemporary;
  }

  @Override
  public String creationReason()
  {
    return this.creationReason;
  }

  /**
   * Returns the user's formatting language if set; otherwise the plain language, e.g. formatting
   * null and language de gives de.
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
    if (this.sessionUser == null)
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

  /**
   * Inside the system context this is always false; elsewhere the user is compared to that
   * context's system user, and a null user compares unequal.
   */
  @Override
  public boolean isSessionUserSystemUser()
  {
    if (this.securityContext.isSystem())
    {
      return false;
    }
    return this.securityContext.users().system().equals(this.sessionUser);
  }

  @Override
  public IUser getSessionUser()
  {
    return sessionUser;
  }

  /**
   * Runs the authenticator under Sudo and throws the result's exception on failure; on success it
   * returns normally.
   */
  @Override
  public void authenticateSessionUser(String userName, Password password, long currentTaskId)
  {
    var result=  Sudo.get(() ->
      new SessionUserAuthenticator(this).authenticateUser(userName, password, currentTaskId));
    if (result.failed())
    {
      throw result.exception();
    }
  }

  @Override
  public void changeSessionUser(IUser user, String authMode)
  {
    new SessionUserAuthenticator(this).changeSessionUser(user, authMode);
  }

  /**
   * Same login as above, but with no task id (-1L), and the result is returned instead of thrown.
   */
  @Override
  public AuthenticationResult login(String userName, String password)
  {
    return Sudo.get(() ->
      new SessionUserAuthenticator(this).authenticateUser(userName, new Password(password), -1L));
  }

  /**
   * Same as authenticateSessionUser but reports failure as false instead of throwing.
   */
  @Override
  public boolean loginSessionUser(String userName, String password, long currentTaskId)
  {
    var result=  Sudo.get(() ->
      new SessionUserAuthenticator(this).authenticateUser(userName, new Password(password), currentTaskId));
    return result.success();
  }

  /**
   * Throws IllegalStateException when no user is logged in. Otherwise it checks the password
   * against the current user's name in a context transaction and returns only the success flag;
   * the session user is not reassigned here.
   */
  @Override
  public boolean checkPassword(String password)
  {
    return Sudo.get(() -> {
      if (isSessionUserUnknown())
      {
        throw new IllegalStateException("Checking password is not possible since no user is logged in!");
      }
      var username = getSessionUserName();
      var pw = new Password(password);
      return securityContext.execute(tx ->
       new UserPasswordAuthentication(securityContext, tx).authenticate(username, pw).success());
    });
  }

  /**
   * The anonymous Secure subclass wraps the store call, and the expression above lists who passes:
   * an anonymous session on itself, a known user on its own session with the Own permission, or
   * the holder of the general permission here or in the system context. The previous value from
   * the store is returned.
   */
  @PermissionCheck(value =
    "SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) "
    + "OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionWriteOwnAttribute PERMISSION) "
    + "OR OWNS SessionWriteAttribute PERMISSION "
    + "OR OWNS SessionWriteAttribute@SYSTEM PERMISSION"
    )
  public Object setAttribute(final String attributeName, final Object attributeValue)
    {
    return new Secure(Session.this) {}.exec(() ->
      {
        return attributes.setAttribute(attributeName, attributeValue);
      });
  }

  /**
   * Same pattern as setAttribute, with the read permissions.
   */
  @PermissionCheck(value =
    "SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) "
    + "OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttribute PERMISSION) "
    + "OR OWNS SessionReadAttribute PERMISSION "
    + "OR OWNS SessionReadAttribute@SYSTEM PERMISSION"
    )
  public Object getAttribute(final String attributeName)
  {
    return new Secure(Session.this) {}.exec(() ->
    {
      return attributes.getAttribute(attributeName);
    });
  }

  /**
   * Same pattern, with the delete permissions that clearAttributes also uses.
   */
  @PermissionCheck(value =
    "SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) "
    + "OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION) "
    + "OR OWNS SessionDeleteAttribute PERMISSION "
    + "OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION"
    )
  public Object removeAttribute(final String attributeName)
  {
    return new Secure(Session.this) {}.exec(() ->
    {
      return attributes.removeAttribute(attributeName);
    });
  }

  @PermissionCheck(value =
    "SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) "
    + "OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionReadOwnAttributeNames PERMISSION) "
    + "OR OWNS SessionReadAttributeNames PERMISSION "
    + "OR OWNS SessionReadAttributeNames@SYSTEM PERMISSION"
    )
  @SuppressWarnings("unchecked")
  public Set<String> getAttributeNames()
    {
    // The cast to Supplier picks the value-returning exec overload for the method reference;
    // clearAttributes casts to Runnable for the void one.
    return new Secure(Session.this) {}.exec((Supplier<Set<String>>)attributes::getAttributeNames);
  }

  @PermissionCheck(value =
    "SESSION (MATCHES THIS AND MATCHES THIS.UserUnknown) "
    + "OR (MATCHES THIS AND MATCHES THIS.UserKnown AND OWNS SessionDeleteOwnAttribute PERMISSION) "
    + "OR OWNS SessionDeleteAttribute PERMISSION "
    + "OR OWNS SessionDeleteAttribute@SYSTEM PERMISSION"
    )
  @Override
  public void clearAttributes()
  {
    new Secure(Session.this) {}.exec((Runnable)attributes::clearAttributes);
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

  /**
   * Any session may query itself; other sessions need the permission. False when no user is logged
   * in.
   */
  @PermissionCheck(value =
          "SESSION MATCHES THIS "
        + "OR OWNS SessionReadAbsent PERMISSION "
        + "OR OWNS SessionReadAbsent@SYSTEM PERMISSION"
      )
  @Override
  public boolean isAbsent()
  {
    return new Secure(Session.this) {}.exec(() ->
    {
      return sessionUser != null && sessionUser.isAbsent();
    });
  }

  @PermissionCheck(value =
          "SESSION MATCHES THIS "
        + "OR OWNS SessionReadActiveSubstitutions PERMISSION "
        + "OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION"
      )
  @Override
  public boolean hasActiveSubstitutions()
  {
    // False when no user is logged in.
    return new Secure(Session.this) {}.exec(() ->
    {
      if (this.sessionUser != null)
      {
        return !sessionUser.getActiveSubstitutions().isEmpty();
      }
      return false;
    });
  }

  @PermissionCheck(value =
          "SESSION MATCHES THIS "
        + "OR OWNS SessionReadActiveSubstitutions PERMISSION "
        + "OR OWNS SessionReadActiveSubstitutions@SYSTEM PERMISSION"
        )
  @Override
  public List<IUserSubstitute> getActiveSubstitutions()
  {
    // Returns an empty immutable list when no user is logged in.
    return new Secure(Session.this) {}.exec(() ->
    {
      if (this.sessionUser == null)
      {
        return List.of();
      }
      return this.sessionUser.getActiveSubstitutions();
    });
  }

  /**
   * Has no permission check and reads the cluster node name from the context's security manager.
   */
  @Override
  public String getClusterNode()
  {
    return this.securityContext.getSecurityManager().getLocalClusterNodeName();
  }

  @PermissionCheck(value =
          "SESSION MATCHES THIS "
        + "OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION "
        + "OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION"
        )
  @Override
  public boolean isMemberThroughActiveSubstitution(final String securityMemberName)
  {
    // A name the context cannot resolve gives false. Otherwise it delegates to the ISecurityMember
    // overload, which runs its own Secure check.
    return new Secure(Session.this) {}.exec(() ->
    {
      var members = securityContext.members();
      var member = members.find(securityMemberName);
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
    return getHttpSessions().stream()
      .map(HttpSession::getId)
      .collect(Collectors.toSet());
  }

  @Override
  public Set<HttpSession> getHttpSessions()
  {
    // Set.copyOf returns an unmodifiable snapshot, so later additions or removals in the map are
    // not reflected.
    return Set.copyOf(httpSessions.values());
  }

  @Override
  public HttpSession getOrComputeSession(ServletContext servletContext, Supplier<HttpSession> sessionSupplier)
  {
    // The supplier runs only when this servlet context has no HttpSession yet, and the new one is
    // linked back to this session inside the mapping function. ConcurrentHashMap makes this atomic
    // per key, so concurrent callers get the same HttpSession.
    return httpSessions.computeIfAbsent(servletContext, sc -> createAndReferenceHttpSession(sessionSupplier));
  }

  private HttpSession createAndReferenceHttpSession(Supplier<HttpSession> sessionSupplier)
  {
    var session = sessionSupplier.get();
    IHttpToSecuritySessionMapper.addReferenceFromHttpSessionToIvySession(session, this);
    return session;
  }

  @Override
  public void addHttpSession(HttpSession httpSession)
  {
    // If the HttpSession is unlinked, it is stored when its context slot is free and then linked
    // back; if the slot already holds another HttpSession, it is invalidated. If it is linked to a
    // different session it is invalidated, and if it is linked to this one nothing happens.
    var oldIvySession = IHttpToSecuritySessionMapper.findIvySession(httpSession);
    if (oldIvySession.isEmpty())
    {
      var session = this.httpSessions.computeIfAbsent(httpSession.getServletContext(), sc -> httpSession);
      // computeIfAbsent returns the existing value when the key was present, so identity shows
      // whether this call stored it.
      if (session == httpSession)
      {
        IHttpToSecuritySessionMapper.addReferenceFromHttpSessionToIvySession(httpSession, this);
      }
      else
      {
        httpSession.invalidate();
      }
    }
    else if (!equals(oldIvySession.get()))
    {
      httpSession.invalidate();
    }
  }

  @Override
  public void removeHttpSession(HttpSession httpSession)
  {
    // The two-argument remove deletes the entry only if it still maps to this HttpSession, so a
    // newer HttpSession for the same context is kept. The back reference is removed in either
    // case.
    this.httpSessions.remove(httpSession.getServletContext(), httpSession);
    IHttpToSecuritySessionMapper.removeReferenceFromHttpSessionToIvySession(httpSession);
  }

  @PermissionCheck(value =
      "SESSION MATCHES THIS "
    + "OR OWNS SessionReadAllMySessions PERMISSION "
    + "OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION"
    )
  @Override
  @SuppressWarnings("unchecked")
  public List<ISession> getMySessions()
  {
    return new Secure(Session.this) {}.exec((Supplier<List<ISession>>)this::mySessions);
  }

  /**
   * Empty when no user is logged in; otherwise every session the context lists for this user.
   */
  private List<ISession> mySessions()
  {
    if (this.sessionUser == null)
    {
      return List.of();
    }
    return this.securityContext.sessions().ofUser(this.sessionUser);
  }

  @PermissionCheck(value =
      "SESSION MATCHES THIS "
    + "OR OWNS SessionReadAllMySessions PERMISSION "
    + "OR OWNS SessionReadAllMySessions@SYSTEM PERMISSION"
    )
  @Override
  public boolean hasMoreThanOneSession()
  {
    // True when the context lists at least two sessions for the user, and false with no user.
    return new Secure(Session.this) {}.exec(() ->
    {
      return mySessions().size() > 1;
    });
  }

  /**
   * The descriptor decides, with this session as the token.
   */
  @Override
  public boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    return securityDescriptor.hasPermission(this, permission);
  }

  @Override
  public void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission)
  {
    securityDescriptor.checkPermission(this, permission);
  }

  @PermissionCheck(value =
      "SESSION MATCHES THIS "
    + "OR OWNS SessionCanActAsUser PERMISSION "
    + "OR OWNS SessionCanActAsUser@SYSTEM PERMISSION"
      )
  @Override
  public boolean canActAsUser(final IUser user)
  {
    // Session.super calls the AbstractUserToken implementation from inside the lambda, after the
    // session permission check.
    return new Secure(Session.this) {}.exec(()->
    {
      return Session.super.canActAsUser(user);
    });
  }

  @PermissionCheck(value =
      "SESSION MATCHES THIS "
    + "OR OWNS SessionHasRole PERMISSION "
    + "OR OWNS SessionHasRole@SYSTEM PERMISSION"
    )
  @Override
  public boolean hasRole(final IRole role)
  {
    // True for a direct role of the user, a role held through a non-personal substitution, or when
    // isDeveloperUser() holds, which is checked even with no session user.
    return new Secure(Session.this) {}.exec(() ->
    {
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
   * Only substitutions that are not personally-only carry a role, and their role is tested with
   * isRole.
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
      // With no user and id 7 this gives "Unknown User (Session 7)".
      return "Unknown User (Session "+sessionId+")";
    }
    return sessionUser.getName();
  }

  /**
   * Empty when no user is logged in. The LinkedHashSet drops duplicates and keeps the order: the
   * user's own roles first, then the roles of non-personal substitutions.
   */
  @Override
  protected Collection<IRole> getRoles()
  {
    LinkedHashSet<IRole> roles = new LinkedHashSet<>();
    if (sessionUser != null)
    {
      Role.addAllRoles(roles, sessionUser.getRoles());
      sessionUser.getActiveSubstitutions().stream()
        .filter(substitute -> !substitute.isPersonallyOnly())
        .map(IUserSubstitute::getSubstitutionRole)
        .forEach(role -> Role.addAllRoles(roles, role));
    }
    return roles;
  }

  /**
   * The session user comes first. With INCLUDE, the users of personally-only substitutions are
   * added, fetched through the permission-checked getActiveSubstitutions().
   */
  @Override
  protected Collection<IUser> getUsers(IUserToken.SubstituteInclusion substituteOption)
  {
    LinkedHashSet<IUser> users = new LinkedHashSet<>();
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
   * Old values are captured before the command is registered. execute() assigns the new user,
   * display string and auth mode, and postRollback() puts back the captured ones. Only a non-null
   * user gets loggedIn, and it must be a User, because of the cast.
   */
  void setSessionUser(IPersistentTransaction tx, final IUser user, final String authMode)
  {
    final IUser oldSessionUser = this.sessionUser;
    String oldToString = this.toString;
    String newToString = createToString(this.sessionId, user);
    var oldAuthenticationMode = this.authenticationMode;
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void execute()
      {
        // With an auth mode of form this logs, e.g., "Set user ctx/u1 (12) on session
        // authenticated with form"; the message is passed as a supplier.
        sessionEventLogger.log(sessionId, () -> user(oldSessionUser, user)+" on session"+authMode(authMode));
        sessionUser = user;
        Session.this.toString = newToString;
        Session.this.authenticationMode = authMode;
      }

      @Override
      public void postRollback()
      {
        sessionEventLogger.log(sessionId, () -> "Rollback set user on session ");
        sessionUser = oldSessionUser;
        Session.this.toString = oldToString;
        Session.this.authenticationMode = oldAuthenticationMode;
      }
    });
    if (user != null)
    {
      ((User)user).loggedIn(tx, new Date());
    }
  }

  /**
   * A null new user yields a logout text, naming the old user if there was one; otherwise it
   * yields a set text that appends the previous user.
   */
  private static String user(IUser oldUser, IUser newUser)
  {
    if (newUser == null)
    {
      if (oldUser == null)
      {
        return "Logout user";
      }
      return "Logout user "+toString(oldUser);
    }
    String log = "Set user "+newUser.getSecurityContext().getName()+"/"+newUser.getName()+" ("+newUser.getSecurityMemberId()+")";
    if (oldUser != null)
    {
      log = log+" (oldUser="+toString(oldUser)+")";
    }
    return log;
  }

  private static final String toString(IUser user)
  {
    return user.getSecurityContext().getName()+"/"+user.getName()+" ("+user.getSecurityMemberId()+")";
  }

  /**
   * Null or empty gives "", so no suffix is logged.
   */
  private static String authMode(String authMode)
  {
    if (StringUtils.isEmpty(authMode))
    {
      return "";
    }
    return " authenticated with "+authMode;
  }

  /**
   * Gives e.g. "7 u1", or "7 (anonymous)" for a null user.
   */
  private static String createToString(int sessionId, IUser user)
  {
    String username = user == null ? "(anonymous)" : user.getName();
    return sessionId + " " + username;
  }

  @PermissionCheck(value =
          "SESSION MATCHES THIS "
        + "OR OWNS SessionReadIsMemberThroughActiveSubstitution PERMISSION "
        + "OR OWNS SessionReadIsMemberThroughActiveSubstitution@SYSTEM PERMISSION"
        )
  @Override
  public boolean isMemberThroughActiveSubstitution(final ISecurityMember securityMember)
  {
  // Same permission rule as the name-based overload.
  return new Secure(Session.this) {}.exec(()->
    {
      return memberThroughActiveSubstitution(securityMember);
    });
  }

  /**
   * No user gives false. A member that is a user is matched against the users of personally-only
   * substitutions, and any other member is treated as an IRole.
   */
  private Boolean memberThroughActiveSubstitution(final ISecurityMember securityMember)
  {
    if (sessionUser == null)
    {
      return false;
    }

    List<IUserSubstitute> substitutions = sessionUser.getActiveSubstitutions();
    if (securityMember.isUser())
    {
      return checkUserSubstitution((IUser)securityMember, substitutions);
    }
    else
    {
      return checkRoleSubstitution((IRole)securityMember, substitutions);
    }
  }

  private Boolean checkUserSubstitution(IUser user, List<IUserSubstitute> substitutions)
  {
    return substitutions.stream()
      .filter(IUserSubstitute::isPersonallyOnly)
      .anyMatch(s -> s.getUser().equals(user));
  }

  /**
   * After the own-role check, only non-personal substitutions whose role matches count.
   */
  private boolean checkRoleSubstitution(IRole role, List<IUserSubstitute> substitutions)
  {
    if (Role.isRoleOf(role, sessionUser.getRoles()))
    {
      return false; // is not "through active substitution" if it's really my role
    }

    return substitutions.stream()
        .filter(s -> !s.isPersonallyOnly())
        .anyMatch(s -> s.getSubstitutionRole().isRole(role));
  }

  @Override
  public IUser getSessionUserInternal()
  {
    return this.sessionUser;
  }

  /**
   * Any ISession implementation with the same identifier and security context is equal; hashCode
   * uses the same two fields, so the two stay consistent.
   */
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
    if (obj instanceof ISession)
    {
      ISession other = (ISession)obj;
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

  /**
   * Both locale getters and setters delegate to the LocaleInfo built in the constructor.
   */
  @Override
  public Locale getContentLocale()
  {
    return this.contentLocaleInfo.current();
  }

  @Override
  public Locale getFormattingLocale()
  {
    return this.formattingLocaleInfo.current();
  }

  @Override
  public void setContentLocale(Locale contentLocale)
  {
    this.contentLocaleInfo.session(contentLocale);
  }

  @Override
  public void setFormattingLocale(Locale formattingLocale)
  {
    this.formattingLocaleInfo.session(formattingLocale);
  }

  @Override
  public ILocaleInfo getContentLocaleInfo()
  {
    return this.contentLocaleInfo;
  }

  @Override
  public ILocaleInfo getFormattingLocaleInfo()
  {
    return this.formattingLocaleInfo;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return securityContext.getSecurityContext(tx);
  }

  /**
   * Null user or auth mode is rejected before the Sudo block runs.
   */
  @Override
  public void authenticateSessionUser(IUser user, String authMode, long currentTaskId)
  {
    API.checkParameterNotNull(user, "user");
    API.checkParameterNotNull(authMode, "authMode");
    // runs without the authorization check
    Sudo.run(() -> new SessionUserAuthenticator(this).authenticateIvyUser(user, authMode, currentTaskId));
  }

  @Override
  public String getAuthenticationMode()
  {
    return authenticationMode;
  }

  @Override
  public String toString()
  {
    return this.toString;
  }

  /**
   * Answers the MATCHES THIS tests. A null attribute compares sessions; "UserUnknown" and
   * "UserKnown" test whether a user is logged in; any other name throws IllegalArgumentException.
   */
  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    if (attributeName == null)
    {
      return this.equals(session);
    }
    else if ("UserUnknown".equals(attributeName))
    {
      return isSessionUserUnknown();
    }
    else if ("UserKnown".equals(attributeName))
    {
      return !isSessionUserUnknown();
    }
    throw new IllegalArgumentException("Illegal value '"+attributeName+"' for argument attributeName");
  }

  /**
   * Feeds the session user to the inherited AbstractUserToken logic.
   */
  @Override
  protected IUser getUser()
  {
    return this.getSessionUser();
  }

  @Override
  public void authenticateWebContainerApprovedUser(Principal userProvidedByWebContainer)
  {
    // Unlike the password logins, this call is not wrapped in Sudo.
    new SessionUserAuthenticator(this).authenticateWebUser(userProvidedByWebContainer);
  }

  @Override
  public void setGlobalCookieId(String globalCookieId)
  {
    this.globalCookieId = globalCookieId;
  }

  @Override
  public String getGlobalCookieId()
  {
    return this.globalCookieId;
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

  /**
   * Marks the session used: it moves lastAccessedAt to now, and from then on isNew() is false.
   */
  @Override
  public void accessed()
  {
    lastAccessedAt = Instant.now();
    isNew = false;
  }

  @Override
  public boolean isNew()
  {
    return isNew;
  }
}
