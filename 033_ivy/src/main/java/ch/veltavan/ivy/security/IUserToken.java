package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.di.UserTokenProvider;

import com.google.inject.ProvidedBy;

/**
 * An IUserToken represents abstract access to members that can be addressed by a role.
 * A token is used as an abstract layer for the needs and dependencies between the framework 
 * and users and roles.
 * <p>
 * The token follows the read-only definition of the {@link ch.veltavan.ivy.security.query abstract query definition}.
 * See it as a simpler view to the core security concept.
 * 
 * @see ch.veltavan.ivy.security.di.UserTokenProvider
 */
@PublicAPI
@ProvidedBy(UserTokenProvider.class)
public interface IUserToken
{

  /**
   * Passed to canActAsUser and ISecurityManager.createUserFilter. The one-argument canActAsUser
   * has no such parameter; its javadoc includes delegates.
   */
  enum SubstituteInclusion
  {
    /**
     * The check does include all active substitutions.
     * Therefore all permissions from substitutes/delegations are included in the match.
     */
    INCLUDE,
    /**
     * The check does only (strictly) use the {@link ch.veltavan.ivy.security.user user} or
     * {@link ch.veltavan.ivy.security.role role} that the token represents.
     * Thus the token is restricted to one particular user or role.
     */
    EXCLUDE
  }
  
  /**
   * Checks whether a given user (or its delegates) can act for a given user.
   * @param forUser to check for
   * @return true if a user token of this user can act for
   */
  @PublicAPI
  boolean canActAsUser(IUser forUser);

  /**
   * Not marked public API. The explicit SubstituteInclusion decides whether active substitutions
   * count: EXCLUDE restricts the check to the token's own user or role.
   */
  boolean canActAsUser(IUser user, SubstituteInclusion substituteInclusion);

  /**
   * Check if this user context has a specific role.
   * @param role to check
   * @param useSessionRoles ignored
   * @return true if the specified role is assigned to this set (session/user)
   * @deprecated since 13.1.0
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  default boolean hasRole(IRole role, boolean useSessionRoles)
  {
    // The useSessionRoles flag is dropped, so the result is exactly hasRole(role).
    return hasRole(role);
  }
  
  /**
   * Check if this user context has a specific role.
   * @param role to check
   * @return true if the specified role is assigned to this set of roles
   */
  @PublicAPI
  boolean hasRole(IRole role);
  
  /**
   * Can be used as a convenience of to avoid resolving roles and creating queries. 
   * <p>
   * The matcher only help to resolve the token securely within a query.
   * It will only test for roles of the user itself, no delegations or substitutions are applied.
   * <p>
   * For more advanced hasRole scenarios check out the {@link ch.veltavan.ivy.security.query query} API.
   * <p>
   * used with {@link #hasRole(IRole)}.
   * 
   * @return the role matcher for the roles of this set
   */
  @PublicAPI
  IRoleMatcher has();
  
  /**
   * If this user token represents an authenticated
   * user token of the current session.
   * <p>
   * For unauthenticated (empty) user tokens this 
   * will always be false and methods like {@link #has()} 
   * will behave like a blackhole over method invocations.
   * 
   * @return <code>true</code> - supports a full context of roles. <code>false</code> - just a blackhole of non matching queries 
   */
  boolean authenticated();
}
