/*
 * Answers whether a user token holds given roles, resolving role names through the token's
 * security context and checking each role with hasRole. The plural methods reject a null array or
 * collection, then require every element to match (roles, rolesWithNames) or at least one
 * (anyRoles, anyRolesWithNames).
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;

import java.util.Collection;
import java.util.stream.Stream;

class RoleMatcher implements IRoleMatcher {

  private final AbstractUserToken userToken;

  public RoleMatcher(AbstractUserToken userToken) {
    this.userToken = userToken;
  }

  @Override
  public boolean role(IRole role) {
    return userToken.hasRole(role, false);
  }

  @Override
  public boolean role(String roleName) {
    // An unknown name or a null name becomes a null role, which is passed to hasRole as is.
    return role(find(roleName));
  }

  @Override
  public boolean roles(String... roleNames) {
    API.checkParameterNotNull(roleNames, "rolesNames");
    // An empty array passes, since allMatch on an empty stream returns true.
    return Stream.of(roleNames).allMatch(this::role);
  }

  @Override
  public boolean roles(IRole... roles) {
    API.checkParameterNotNull(roles, "roles");
    return Stream.of(roles).allMatch(this::role);
  }

  @Override
  public boolean roles(Collection<IRole> roles) {
    API.checkParameterNotNull(roles, "roles");
    return roles.stream().allMatch(this::role);
  }

  @Override
  public boolean rolesWithNames(Collection<String> roleNames) {
    API.checkParameterNotNull(roleNames, "roleNames");
    return roleNames.stream().allMatch(this::role);
  }

  @Override
  public boolean anyRoles(String... roleNames) {
    API.checkParameterNotNull(roleNames, "rolesNames");
    // An empty array fails, since anyMatch on an empty stream returns false.
    return Stream.of(roleNames).anyMatch(this::role);
  }

  @Override
  public boolean anyRoles(IRole... roles) {
    API.checkParameterNotNull(roles, "roles");
    return Stream.of(roles).anyMatch(this::role);
  }

  @Override
  public boolean anyRoles(Collection<IRole> roles) {
    API.checkParameterNotNull(roles, "roles");
    return roles.stream().anyMatch(this::role);
  }

  @Override
  public boolean anyRolesWithNames(Collection<String> roleNames) {
    API.checkParameterNotNull(roleNames, "roleNames");
    return roleNames.stream().anyMatch(this::role);
  }

  private IRole find(String roleName) {
    if (roleName == null) {
      return null;
    }
    // Names are resolved on each call through the token's security context.
    return userToken.getSecurityContext().roles().find(roleName);
  }

}
