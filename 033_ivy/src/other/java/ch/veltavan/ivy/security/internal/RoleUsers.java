/*
 * Pages through the users of one role by querying the users of the role's own security context,
 * each query running inside a Secure block built on that role. The assigned variants filter with
 * hasRoleAssigned and the all variants with hasRole; the forms without a page size leave it to the
 * executor.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.user.IRoleUsers;

public class RoleUsers implements IRoleUsers
{
  private Role role;

  public RoleUsers(Role role)
  {
    this.role = role;
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public IPagedResult<IUser> assignedPaged()
  {
    // The query is built inside the lambda, so it runs only after the Secure block has been
    // entered.
    return new Secure(role) {}
    .exec(() ->
      role.getSecurityContext().users().query().where().hasRoleAssigned(role).executor().resultsPaged());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public IPagedResult<IUser> assignedPaged(int pageSize)
  {
    return new Secure(role) {}
    .exec(() ->
      role.getSecurityContext().users().query().where().hasRoleAssigned(role).executor().resultsPaged(pageSize));
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public IPagedResult<IUser> allPaged()
  {
    // Same query shape as assignedPaged, but filtered with hasRole instead of hasRoleAssigned.
    return new Secure(role) {}
    .exec(() ->
      role.getSecurityContext().users().query().where().hasRole(role).executor().resultsPaged());
  }

  @Override
  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  public IPagedResult<IUser> allPaged(int pageSize)
  {
    return new Secure(role) {}
    .exec(() ->
      role.getSecurityContext().users().query().where().hasRole(role).executor().resultsPaged(pageSize));
  }
}
