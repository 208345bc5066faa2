package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.auth.AuthProvider;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.security.di.SecurityContextContext;
import ch.veltavan.ivy.security.internal.context.SecurityContextProvider;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;
import ch.veltavan.ivy.security.role.IRoleRepository;
import ch.veltavan.ivy.security.session.ISessionRepository;
import ch.veltavan.ivy.security.synch.ISynchronizableSecuritySystem;
import ch.veltavan.ivy.security.user.IUserRepository;

import com.google.inject.ProvidedBy;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * <p>
 * The {@code ISecurityContext} represents the Administration-Entity within Ivy
 * where Members, Users or Roles are mapped in.
 * </p>
 */
@PublicAPI
@ProvidedBy(SecurityContextProvider.class)
public interface ISecurityContext extends ISecurity, ISynchronizableSecuritySystem
{
  /**
   * Name and id pairs of the two built-in contexts: "system" has id 0 and "default" has id 1. Keep
   * each name paired with its id.
   */
  String SYSTEM = "system";
  long SYSTEM_ID = 0L;
  String DEFAULT = "default";
  long DEFAULT_ID = 1L;

  /**
   * @return the role repository of this security context
   */
  @Override
  @PublicAPI
  IRoleRepository roles();

  /**
   * @return the user repository of this security context
   */
  @Override
  @PublicAPI
  IUserRepository users();

  /**
   * @return the session repository of this security context
   *         <p>
   *         The session repository gives access to the sessions of this
   *         security context.
   */
  @Override
  @PublicAPI
  ISessionRepository sessions();

  /**
   * @return returns all available authProviders for the current security
   *         context
   */
  List<AuthProvider> authProviders();

  /**
   * @return the system user of the security system.
   */
  @PublicAPI
  IUser getSystemUser();

  /**
   * Checks whether a permission is granted on a certain security descriptor.
   * 
   * @param securityDescriptor the security descriptor that is to be checked
   * @param permission the permission that is to be checked
   * @return <code>true</code>, if the permission is granted on this security descriptor.
   */
  @PublicAPI
  boolean hasPermission(ISecurityDescriptor securityDescriptor, IPermission permission);

  /**
   * Checks whether a permission is granted on this security descriptor.
   *
   * @param securityDescriptor the security descriptor that is to be checked
   * @param permission the permission that is to be checked
   */
  @PublicAPI
  void checkPermission(ISecurityDescriptor securityDescriptor, IPermission permission);

  /**
   * The current session of the calling thread on this security system
   *
   * @return The current session of the calling thread
   * @deprecated since 9.3
   */
  @PublicAPI
  @Deprecated(forRemoval = true, since = "9.3")
  ISession getCurrentSession();

  /**
   * Gets the internal unique ID of this security system.
   * 
   * @return internal unique ID of this security system.
   */
  @PublicAPI
  long getId();

  /**
   * @return The name of this context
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
   * Execute a certain logic in the context of the given session.
   * 
   * @return result of the executed logic
   */
  @PublicAPI
  <T> T executeAs(Callable<T> callable, ISession session) throws Exception;

  /**
   * Get the security descriptor of this security system
   * 
   * @return security descriptor
   */
  ISecurityDescriptor securityDescriptor();

  /**
   * Transforms the name of this security context to a path segment.
   *
   * @return the path name for the security context
   */
  default String contextPath()
  {
    // The path is derived from getName() alone, so renaming a context changes its path.
    return SecurityContextUrlPath.toPath(getName());
  }

  /**
   * Get the current security context.
   *
   * @return the current security context
   */
  @PublicAPI
  static ISecurityContext current()
  {
    // Can yield null when no context is bound. isDevModeNullSafe() allows for that; the other
    // default methods need an instance.
    return SecurityContextContext.current();
  }

  /**
   * @return true if the current security context is in developer-mode, otherwise false
   */
  default boolean isDevMode()
  {
    // Developer mode is decided by the context name alone.
    return ISecurityContextInternal.isDevMode(this.getName());
  }

  /**
   * @return true if the system property dev.mode is set or the current security
   *         context is in developer-mode; false if there is no current security context
   */
  static boolean isDevModeNullSafe()
  {
    // Boolean.getBoolean is true only when the JVM system property "dev.mode" equals "true",
    // ignoring case. It takes precedence over the context check and works even when no context is
    // bound.
    if (Boolean.getBoolean("dev.mode"))
    {
      return true;
    }
    // No current context gives false rather than a NullPointerException.
    return Optional.ofNullable(ISecurityContext.current()).map(ISecurityContext::isDevMode).orElse(false);
  }

  boolean managed();

}
