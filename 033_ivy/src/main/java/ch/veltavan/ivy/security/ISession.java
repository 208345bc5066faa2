package ch.veltavan.ivy.security;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.internal.di.SessionProvider;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.security.Password;
import ch.veltavan.util.IAttributeStore;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Session of a <b>name</b> or unknown user within an ivy engine system.
 * Sessions are local to one Ivy Engine, while users are not. Different sessions 
 * may have the same user (in different Ivy engines).
 * <p>
 * A session will contain an established connection and user state that is bound
 * to a servlet container session of a called end point. Thus the user behind a
 * session will have the same user name and roles in every user interaction like
 * {@link ch.veltavan.ivy.process.call.SubProcessCall sub process calls} of 
 * {@link ch.veltavan.ivy.ui.generic.bean.Dialog user interfaces}.
 */
@PublicAPI
@ProvidedBy(SessionProvider.class)
public interface ISession extends IUserToken, IAttributeStore<Object>
{
  /**
   * Receive a sessionIdentifier that is working in all cases: Cluster or single engine. 
   * 
   * @return identifier of this local session
   */
  @PublicAPI
  int getIdentifier();
  
  /**
   * Whether this session has no user and no user candidate.
   * 
   * @return true if the session user is unknown.
   */
  @PublicAPI
  boolean isSessionUserUnknown();

  /**
   * Checks if the current session user is the system user
   * @return true if the current session user is the system user
   */
  @PublicAPI
  boolean isSessionUserSystemUser();
  
  /**
   * Returns the user of this session.
   * 
   * @return the session user
   */
  @PublicAPI
  IUser getSessionUser();
  
  /**
   * Has no effect.
   * @param role ignored
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  default void assignRole(IRole role)
  {
  }
  
  /**
   * Delegates with taskId -1. Every default overload in this interface passes -1 when no task is
   * involved.
   */
  default void authenticateSessionUser(String name, Password password)
  {
    authenticateSessionUser(name, password, -1);
  }

  /**
   * Not marked public API. This is the overload that receives the real task id.
   */
  void authenticateSessionUser(String name, Password password, long taskId);

  /**
   * Checks if a different password was assigned to the current session user
   * @param changedPassword
   * @return true, if password was changed
   */
  @PublicAPI
  boolean checkPassword(String changedPassword);
  
  /**
   * Asks the manager for a User (name) at this security system and will try to authenticate the user
   * with the provided password. If the user is found, login attempts and authentication logging will be performed
   * and the result will be returned.
   * 
   * @param name of the user
   * @param password of the user
   * @return true if the login was successful
   */
  @PublicAPI
  default boolean loginSessionUser(String name, String password)
  {
    // -1 means no task, as in the other default overloads.
    return loginSessionUser(name, password, -1);
  }
  
  /**
   * @param name of the user who wants to login
   * @param password of the user
   * @param taskId for callback purpose
   * @return true if the login was successful
   */
  @PublicAPI
  boolean loginSessionUser(String name, String password, long taskId);
  
  /**
   * Logout for the session user
   */
  @PublicAPI
  default void logoutSessionUser()
  {
    // -1 means no task. The ISessionExtension.logoutSession callbacks also receive a taskId.
    logoutSessionUser(-1);
  }

  /**
   * @param taskId for correct callbacks
   */
  @PublicAPI
  void logoutSessionUser(long taskId);

  /**
   * Returns current {@link ISecurityContext}
   * 
   * @return security context of current session user
   */
  @PublicAPI
  ISecurityContext getSecurityContext();

  /**
   * Provides the absent state. A session is on {@link IUser} level absent if his
   * {@link IUserAbsence} is active or his {@link IUserSubstitute substituted users}.
   * @return true if the session user is currently absent
   */
  @PublicAPI
  boolean isAbsent();
  
  /**
   * Checks if at least one of the user in this session has active substitutions.
   * @return true if at least on user has an active substitution
   */
  @PublicAPI
  boolean hasActiveSubstitutions();
  
  /**
   * @return a list of all (user) active substitution from all the merged sessions ({@link #getMySessions()}.
   */
  @PublicAPI
  List<IUserSubstitute> getActiveSubstitutions();
  
  /**
   * @return the hostname of the Ivy-Engine where this user was 
   * logged in.
   */
  @PublicAPI
  String getClusterNode();
  
  /**
   * Checks if one of the active substitutions provides the security member
   * @param securityMemberName
   * @return true if the security member is provided by a user substitute
   */
  @PublicAPI
  boolean isMemberThroughActiveSubstitution(String securityMemberName);
  
  /**
   * Checks if one of the active substitutions provides the security member
   * @param securityMember
   * @return true if the security member is provided by a user substitute
   */
  @PublicAPI
  boolean isMemberThroughActiveSubstitution(ISecurityMember securityMember);
  
  /**
   * Deprecated no-op: the id is discarded. getHttpSessionIdentifiers reports the http sessions
   * merged into this one.
   */
  @Deprecated(since = "10.0.1", forRemoval = true)
  default void setHttpSessionIdentifier(String sessionId) {
    
  }
  
  /**
   * @return the identifiers of all {@link javax.servlet.http.HttpSession HttpSessions} that are merged into this one.
   */
  Set<String> getHttpSessionIdentifiers();

  /**
   * @return the identifier of an {@link javax.servlet.http.HttpSession HttpSession} of this session or null
   */
  default String getHttpSessionIdentifier()
  {
    return getHttpSessionIdentifiers().stream().findFirst().orElse(null);
  }

  /**
   * @return this session adapted to the given type by the registered adapter factories or null
   */
  default Object getAdapter(Class<?> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
  
  /**
   * A long running process can access objects (tasks / caseId...) from different ISessions.
   * Therefore all sessions which affected (=merged) a running session must be identifiable..
   *
   * @return all active sessions with at least a running process that was accessed during this session 
   * (<b>including this session</b>)
   */
  @PublicAPI
  List<ISession> getMySessions();

  /**
   * Checks if this session was merged with another one.
   * 
   * @return <code>true</code> if there is more than one session involved
   */
  @PublicAPI
  boolean hasMoreThanOneSession();
  
  /**
   * Checks of a session has the specific permission within a security descriptor. 
   * @param securityDescriptor to check for permission
   * @param permission to check 
   * @return true the session has the permission
   */
  @PublicAPI
  boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission);
  
  /**
   * Ensures that the session has the specific permission within a security descriptor. 
   * Throws PermissionDeniedException if the user session does not own the permission param
   * @param securityDescriptor to check for permission
   * @param permission to check if the session has for this security descriptor 
   */
  @PublicAPI
  void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission);
  
  /**
   * Returns the name of the current session user
   * @return name of the session user or UNKNOWN if no user is set
   */
  @PublicAPI
  String getSessionUserName();
  
  /**
   * @return always null
   */
  @Deprecated(since = "13.1.0", forRemoval = true)
  default IRole getSessionRole() {
    return null;
  }

  /**
   * Set the current content language of this session.
   * 
   * @param contentLanguage the content language to be current
   */
  @PublicAPI
  void setContentLocale(Locale contentLanguage);
  
  
  /**
   * Both codes are checked by API.checkStringLength with length 2 before the Locale is built. For
   * example, ("de", "CH") becomes Locale.of("de", "CH").
   */
  @PublicAPI
  default void setContentLocale(String isoCodeLang, String isoCodeCountry)
  {
    ISession.checkParams(isoCodeLang, isoCodeCountry);
    // Locale.of does no syntactic check of its own, so checkParams above is the only validation on
    // this path.
    setContentLocale(Locale.of(isoCodeLang, isoCodeCountry));
  }
  
  /**
   * The currently used content language of this session.
   * 
   * @return the currently used content language of this session.
   */
  @PublicAPI
  Locale getContentLocale();

  /**
   * Set the current format language of this session.
   * 
   * @param formatLanguage the format language to be current.
   */
  @PublicAPI
  void setFormattingLocale(Locale formatLanguage);
  
  /**
   * Same validation as setContentLocale(String, String), but this sets the formatting locale,
   * which is tracked separately from the content locale.
   */
  @PublicAPI
  default void setFormattingLocale(String isoCodeLang, String isoCodeCountry)
  {
    ISession.checkParams(isoCodeLang, isoCodeCountry);
    setFormattingLocale(Locale.of(isoCodeLang, isoCodeCountry));
  }
  
  /**
   * Shared by both String overloads. As a private static interface method, it cannot be called
   * from implementations.
   */
  private static void checkParams(String isoCodeLang, String isoCodeCountry) {
    API.checkStringLength(isoCodeLang, 2, "language");
    API.checkStringLength(isoCodeCountry, 2, "country");
  }
  
  /**
   * The currently used format language of this session.
   * 
   * @return the currently used format language of this session.
   */
  @PublicAPI
  Locale getFormattingLocale();

  /**
   * @return the id of the security system that was used during authentication
   */
  String getAuthenticationMode();

  /**
   * Convenience overload with taskId -1. The user must already be authenticated by other means, as
   * for the three-argument form.
   */
  default void authenticateSessionUser(IUser user, String securitySystemId)
  {
    authenticateSessionUser(user, securitySystemId, -1);
  }

  /**
   * Assigns a user to the session. 
   * This method should ony be used in this form, if the user has already been authenticated and authorized 
   * by other means - i.e by the surrounding web server container. 
   * @param user user object to be assigned to the session
   * @param securitySystemId security context id, where the user credentials are approved before
   * @param taskId to process
   */
  void authenticateSessionUser(IUser user, String securitySystemId, long taskId);

  /**
   * Not marked public API. The attributes come from IAttributeStore, which this interface extends.
   */
  void clearAttributes();
  
  /**
   * Get the (Ivy) session for the current (http) request. One of the main entry points
   * for the current user session. 
   * 
   * <p>
   * Notes:
   * <ul>
   * <li>Internally a session gets assumed to be the current by caching the session within the http request
   * <li>A session always belongs to a distinct user. However one user can have multiple http browser
   *     sessions.
   *     These http sessions are linked to one {@link ISession} at a time.</li>
   * <li>This session {@link ISession} is preserved by the cookie 'JSESSIONID </li>
   * <li>Subject to invalidation or redirects</li>
   * </ul>
   *
   * @see ch.veltavan.ivy.security.restricted.IHttpToSecuritySessionMapper 
   * @return the current session of the
   *         {@link ch.veltavan.ivy.cm.impl.RequestContext current request context}.
   */
  @PublicAPI
  public static ISession current()
  {
    // Returns whatever SessionContext holds for the current context. ISessionInternal.current
    // casts this same value.
    return SessionContext.current();
  }
}
