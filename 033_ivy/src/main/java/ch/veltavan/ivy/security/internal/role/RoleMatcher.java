/*
 * Answers whether a user token holds given roles, passed as objects or as names. Names are
 * resolved through the token's security context roles().find and then checked with hasRole. The
 * all-variants use allMatch and the any-variants use anyMatch, after a null check on the argument.
 */
package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IRoleMatcher;
import ch.veltavan.ivy.security.internal.session.AbstractUserToken;

import java.util.Collection;
import java.util.stream.Stream;

public class RoleMatcher implements IRoleMatcher
{

  private final AbstractUserToken userToken;

  public RoleMatcher(AbstractUserToken userToken)
  {
    this.userToken = userToken;
  }

  @Override
  public boolean role(IRole role)
  {
    return userToken.hasRole(role);
  }

  @Override
  public boolean role(String roleName)
  {
    // A null name skips the lookup, and null is passed to hasRole.
    return role(find(roleName));
  }

  @Override
  public boolean roles(String... roleNames)
  {
    API.checkParameterNotNull(roleNames, "rolesNames");
    // An empty array gives true, since allMatch over no elements is true.
    return Stream.of(roleNames).allMatch(this::role);
  }

  @Override
  public boolean roles(IRole... roles)
  {
    API.checkParameterNotNull(roles, "roles");
    return Stream.of(roles).allMatch(this::role);
  }

  @Override
  public boolean roles(Collection<IRole> roles)
  {
    API.checkParameterNotNull(roles, "roles");
    return roles.stream().allMatch(this::role);
  }

  @Override
  public boolean rolesWithNames(Collection<String> roleNames)
  {
    API.checkParameterNotNull(roleNames, "roleNames");
    return roleNames.stream().allMatch(this::role);
  }

  @Override
  public boolean anyRoles(String... roleNames)
  {
    API.checkParameterNotNull(roleNames, "rolesNames");
    // An empty array gives false, since anyMatch over no elements is false.
    return Stream.of(roleNames).anyMatch(this::role);
  }

  @Override
  public boolean anyRoles(IRole... roles)
  {
    API.checkParameterNotNull(roles, "roles");
    return Stream.of(roles).anyMatch(this::role);
  }

  @Override
  public boolean anyRoles(Collection<IRole> roles)
  {
    API.checkParameterNotNull(roles, "roles");
    return roles.stream().anyMatch(this::role);
  }

  @Override
  public boolean anyRolesWithNames(Collection<String> roleNames)
  {
    API.checkParameterNotNull(roleNames, "roleNames");
    return roleNames.stream().anyMatch(this::role);
  }

  private IRole find(String roleName)
  {
    if (roleName == null)
    {
      return null;
    }
    // Looks the name up in the roles of the token's own security context.
    return userToken.getSecurityContext().roles().find(roleName);
  }

}
