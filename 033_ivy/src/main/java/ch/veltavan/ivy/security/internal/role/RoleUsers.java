/*
 * Gives paged user queries for a single role, each run through Secure bound to that role and built
 * on the user query of the role's security context. The assigned variants filter users with
 * hasRoleAssigned(role), the all variants with hasRole(role). Each pair differs only in passing an
 * explicit page size to resultsPaged.
 */
package ch.veltavan.ivy.security.internal.role;

import ch.veltavan.ivy.persistence.query.IPagedResult;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.security.user.IRoleUsers;

public class RoleUsers implements IRoleUsers {

  /**
   * The role whose security context supplies the user query and which every query filters on.
   */
  private final Role role;

  public RoleUsers(Role role) {
    this.role = role;
  }

  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> assignedPaged() {
    // Secure is built from the role rather than a security context, and the query itself only runs
    // once the lambda executes inside it.
    return new Secure(role) {}.exec(() -> role.getSecurityContext()
            .users()
            .query()
            .where()
            .hasRoleAssigned(role)
            .executor()
            .resultsPaged());
  }

  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> assignedPaged(int pageSize) {
    return new Secure(role) {}.exec(() -> role.getSecurityContext()
            .users()
            .query()
            .where()
            .hasRoleAssigned(role)
            .executor()
            .resultsPaged(pageSize));
  }

  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> allPaged() {
    return new Secure(role) {}.exec(() -> role.getSecurityContext()
            .users()
            .query()
            .where()
            .hasRole(role)
            .executor()
            .resultsPaged());
  }

  @PermissionCheck("SESSION OWNS RoleReadUsers PERMISSION OR OWNS RoleReadUsers@SYSTEM PERMISSION")
  @Override
  public IPagedResult<IUser> allPaged(int pageSize) {
    return new Secure(role) {}.exec(() -> role.getSecurityContext()
            .users()
            .query()
            .where()
            .hasRole(role)
            .executor()
            .resultsPaged(pageSize));
  }

}
