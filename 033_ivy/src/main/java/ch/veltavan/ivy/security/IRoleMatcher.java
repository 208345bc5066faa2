package ch.veltavan.ivy.security;

import ch.veltavan.api.PublicAPI;

import java.util.Collection;

/**
 * Matcher of roles to the current {@link ISession session} in the current thread context.<br>
 * This matcher can not be used to match roles to users or other roles.
 * This can be simply done by using typical collections programming.
 * The methods available all match <b>all</b> roles together or <b>any</b> role of the group of roles.<br>
 * 
 * @see ISession
 * @see ISecurityContext
 */
@PublicAPI
public interface IRoleMatcher
{

  /**
   * Whether or not the session associated with this matcher has the given {@code roleName}.
   * If no role with the name {@code roleName} exists in System context always returns false
   * 
   * @param roleName
   * @return true if session has role, otherwise false.
   */
  @PublicAPI
  boolean role(String roleName);

  /**
   * Whether or not the session associated with this matcher has the given {@code role}.
   * If {@code role} is null will always return false
   * 
   * @param role
   * @return true roleEquals role
   */
  @PublicAPI
  boolean role(IRole role);

  /**
   * Whether or not the session associated with this matcher has all roles with the
   * given {@code roleNames}.
   * If any role with the name of any element of {@code roleNames} does not exist in System context always returns false
   * (even if all other exists)
   * 
   * @param roleNames
   * @return true if session assigned to all roles, otherwise false.
   */
  @PublicAPI
  boolean roles(String... roleNames);

  /**
   * Whether or not the session associated with this matcher has all roles with the
   * given {@code roles}.
   * If any role of {@code roles} is null will always return false (even if all other not null)
   * 
   * @param roles
   * @return true or false
   * @see #role(IRole)
   */
  @PublicAPI
  boolean roles(IRole... roles);

  /**
   * Whether or not the session associated with this matcher has all roles with the
   * given {@code roles}.
   * If any role of {@code roles} is null will always return false (even if all other not null)
   * 
   * @param roles a list of roles to test
   * @return true or false
   * @see #role(IRole)
   */
  @PublicAPI
  boolean roles(Collection<IRole> roles);

  /**
   * Whether or not the session associated with this matcher has all roles with the
   * given {@code roleNames}.
   * If any role with the name of any element of {@code roleNames} does not exist in System context always returns false
   * (even if all other exists)
   * 
   * @param roleNames the names of roles to check to have
   * @return true or false
   */
  @PublicAPI
  boolean rolesWithNames(Collection<String> roleNames);

  /**
   * Whether or not the session associated with this matcher has one role with the
   * given {@code roleNames}.
   * If all roles with the name of any element of {@code roleNames} does not exist in System context always returns false
   * 
   * @param roleNames
   * @return true if session assigned to any of the roles, otherwise false.
   */
  @PublicAPI
  boolean anyRoles(String... roleNames);

  /**
   * Whether or not the session associated with this matcher has any role of the given {@code roles}.<br>
   * If any role of {@code roles} is null do not fail, just ignore this roles.<br>
   * If all of roles are null return false
   * 
   * @param roles
   * @return true any role contained
   */
  @PublicAPI
  boolean anyRoles(IRole... roles);

  /**
   * Whether or not the session associated with this matcher has any role of the given {@code roles}.<br>
   * If any role of {@code roles} is null do not fail, just ignore this roles.<br> 
   * If all of roles are null return false
   * 
   * @param roles the roles to check to have
   * @return true any role in {@code roles} contained
   */
  @PublicAPI
  boolean anyRoles(Collection<IRole> roles);

  /**
   * Whether or not the session associated with this matcher has any one role with the
   * given {@code roleNames}.<br>
   * If all roles with the name of any element of {@code roleNames} does not exist in System context always returns false
   * 
   * @param names the roles names to check to have
   * @return true any role of {@code names} contained
   */
  @PublicAPI
  boolean anyRolesWithNames(Collection<String> names);
  
}
