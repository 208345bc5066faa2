package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.auth.AuthProvider;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.internal.context.SecurityContextProvider;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.security.role.IRoleRepository;
import ch.veltavan.ivy.security.session.ISessionRepository;
import ch.veltavan.ivy.security.synch.ISynchronizableSecuritySystem;
import ch.veltavan.ivy.security.user.IUserRepository;
import ch.veltavan.ivy.security.user.NewUser;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * A security context provides access to security relevant information like users, roles, members and sessions.
 * One security context might be riddled with another, but there is at least the system security context which
 * holds security information of the entire workflow application.
 */
@PublicAPI
@ProvidedBy(SecurityContextProvider.class)
public interface ISecurityContext extends ISecurity, ISynchronizableSecuritySystem
{
  /**
   * The name of the system security context.
   */
  public static final String SYSTEM = "system";

  /**
   * The ID of the system security context.
   * 
   * @see #getId()
   */
  public static final long SYSTEM_ID = 0;

  /**
   * The name of the default security context.
   */
  public static final String DEFAULT = "default";

  /**
   * The ID of the default security context.
   * 
   * @see #DEFAULT
   */
  public long DEFAULT_ID = 1;

  /**
   * Operations on Roles (like finding roles).
   */
  @PublicAPI
  @Override
  IRoleRepository roles();

  /**
   * Gives access to the used User database through the {@link IUserRepository}.<br>
   * 
   * @return informs about the functionally of this user database
   */
  @PublicAPI
  @Override
  IUserRepository users();

  /**
   * @return user that is authenticated as SYSTEM user and always available, do NOT use it in a web process!
   */
  @PublicAPI
  IUser getSystemUser();

  /**
   * A database of all all currently existing sessions.
   */
  @PublicAPI
  @Override
  ISessionRepository sessions();

  /**
   * Indicates whether the {@code securityDescriptor} is privileged to perform the specified {@code permission}.
   * 
   * @param securityDescriptor the security descriptor
   * @param permission the permission which shall be checked
   * @return <code>true</code> if the {@code securityDescriptor} is privileged
   * @see #checkPermission(ISecurityDescriptor, IPermission)
   */
  @PublicAPI
  boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission);

  /**
   * Checks if the {@code securityDescriptor} is privileged to perform the specified {@code permission}.
   * 
   * @param securityDescriptor the security descriptor
   * @param permission the permission which shall be checked
   * @see #hasPermission(ISecurityDescriptor, IPermission)
   */
  @PublicAPI
  void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission);

  /**
   * @return the current user session of this application.
   * @deprecated since 9.3
   */
  @PublicAPI
  @Deprecated(forRemoval = true, since = "9.3")
  ISession getCurrentSession();

  /**
   * @return the id of the security context
   */
  @PublicAPI
  long getId();

  /**
   * @return a unique name describing this security context.
   */
  String getName();

  /**
   * @return The name of this context
   */
  default String name()
  {
    // Only delegates, so implementations override getName(). Overriding only name() would leave
    // contextPath() and isDevMode() using a different value.
    return getName();
  }

  /**
   * Enables to execute code with an arbitrary session.<br>
   * This can be used for example to execute a listener with permission of its creator.
   * 
   * @param <T> the type parameter where the {@link Callable#call()} returns.
   * @param callable the code to execute. Any type of the return value can be used including {@code null}.
   * @param session the session to execute with
   * @return the result of the callable
   */
  @PublicAPI
  <T> T executeAs(Callable<T> callable, ISession session) throws Exception;

  /**
   * The descriptor for this context, used as the first argument of hasPermission and
   * checkPermission.
   */
  ISecurityDescriptor securityDescriptor();

  default String contextPath()
  {
    // The path is derived from getName(), so renaming a context changes its URL path as well.
    return SecurityContextUrlPath.toPath(getName());
  }

  /**
   * @return the security context bound to the current thread
   */
  @PublicAPI
  static ISecurityContext current()
  {
    // ISecurity.current() delegates here, so both return the same thread-bound context.
    return SecurityContextContext.current();
  }

  /**
   * @return the auth providers
   */
  List<AuthProvider> authProviders();

  /**
   * Returns <code>true</code> if the security context is managed.
   * 
   * @return <code>true</code> if the security context is managed.
   */
  boolean managed();

  /**
   * Returns <code>true</code> if the security context is a dev mode context.
   * @return <code>true</code> if the security context is a dev mode context.
   */
  default boolean isDevMode()
  {
    // Decided by the internal security context helper rather than a stored flag. Implementations
    // may override it.
    return ISecurityContextInternal.isDesignerOrDevMode(this);
  }

  default IUser findUser(String userName)
  {
    return users().find(userName);
  }

  default IUser findUser(long userId)
  {
    return users().find(userId);
  }

  default IUser createUser(String userName, String fullName, String password, Locale language, String eMailAddress, String externalSecurityName)
  {
    return users().create(NewUser.create(userName).fullName(fullName).password(password).language(language)
            .mailAddress(eMailAddress).externalName(externalSecurityName).toNewUser());
  }

  default List<IUser> getUsers()
  {
    return users().paged().stream().toList();
  }

  default IRole findRole(String roleName)
  {
    return roles().find(roleName);
  }

  default IRole getTopLevelRole()
  {
    return roles().topLevel();
  }

  default ISecurityMember findSecurityMember(String memberName)
  {
    return members().find(memberName);
  }

  default ISession findSession(int sessionIdentifier)
  {
    return sessions().find(sessionIdentifier);
  }

  default ISession createSession()
  {
    return sessions().create();
  }

  default ISession createSession(int sessionIdentifier)
  {
    return ((ISessionRepositoryInternal) sessions()).create(sessionIdentifier);
  }

  default void destroySession(int sessionIdentifier)
  {
    sessions().destroy(sessionIdentifier);
  }

  default ISession getSystemUserSession()
  {
    return sessions().systemUser();
  }

  static String createContextPath(String securityContextName)
  {
    return SecurityContextUrlPath.toPath(securityContextName);
  }

  /**
   * @return this security context adapted to the given type by the registered adapter factories or null
   */
  default Object getAdapter(Class<?> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }
}
