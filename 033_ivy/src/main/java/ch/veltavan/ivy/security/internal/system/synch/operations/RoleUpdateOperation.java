/*
 * Brings a user's externally managed roles in line with the roles listed in its identity. It
 * starts from the user's roles with a non-blank external name, keeps each one the identity still
 * maps to, adds mapped roles the user lacks, and removes the rest. Roles without an external name
 * are never touched.
 */
package ch.veltavan.ivy.security.internal.system.synch.operations;

import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.identity.spi.RoleIdentity;
import ch.veltavan.ivy.security.identity.spi.UserIdentity;
import ch.veltavan.ivy.security.internal.system.synch.SynchContext;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class RoleUpdateOperation
{
  private final SynchContext ctx;

  public RoleUpdateOperation(SynchContext ctx)
  {
    this.ctx = ctx;
  }

  public void execute(IUser dbUser, UserIdentity userIdentity)
  {
    // For example, if the user holds external roles A and B and the identity maps to B and C, then
    // B is kept, C is added and A is removed.
    List<IRole> rolesToDelete = externalRolesOf(dbUser);
    for (RoleIdentity roleIdentity : userIdentity.roles())
    {
      Set<IRole> roles = ctx.externalRoles(roleIdentity.externalName());
      for (var role : roles)
      {
        // remove returns true only when the user already held the role, which both keeps it and
        // strikes it from deletion; otherwise the role is new to the user.
        if (!rolesToDelete.remove(role))
        {
          dbUser.addRole(role);
          ctx.log().trace("Added role '"+role.getName()+"' to user '"+dbUser.getName()+"'");
          ctx.stats().increaseUsersAddedToRole();
        }
      }
    }
    for (var role : rolesToDelete)
    {
      dbUser.removeRole(role);
      ctx.log().trace("Removed role '"+role.getName()+"' from user '"+dbUser.getName()+"'");
      ctx.stats().increaseUsersRemovedFromRole();
    }
  }

  private static List<IRole> externalRolesOf(IUser user)
  {
    return user.getRoles().stream()
      .filter(RoleUpdateOperation::hasExternalSecurityName)
      .collect(Collectors.toList());
  }

  private static boolean hasExternalSecurityName(IRole role)
  {
    return StringUtils.isNotBlank(role.getExternalName());
  }

}
