package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.security.SecurityUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static helpers that turn roles or a user token into persistent filters on a role ID column; not
 * instantiable.
 */
public class RoleFilterFactory {

  private RoleFilterFactory() {
    // nothing
  }
  
  /**
   * Create a simple role filter for a specific user. The filter will be
   * checked on column {@code roleIdColumn} and includes all effective roles of
   * the user (session roles or all roles).
   * 
   * @param userToken user to create filter for
   * @param useSessionRoles true to only use session roles, false to use all effective roles
   * @param roleIdColumn column to check
   * @return new role filter
   */
  public static PersistentFilter createRoleFilter(IUserToken userToken, boolean useSessionRoles, ColumnName roleIdColumn)
  {
    var manager = SecurityManagerFactory.getSecurityManager();
    // Workflow session tokens are unwrapped to their security session before the security manager
    // builds the filter.
    userToken = UserFilterFactory.ensureSecurityUserToken(userToken);
    return PersistentFilter.newBuilder().filter(manager.createRoleFilter(userToken, useSessionRoles, roleIdColumn)).toFilter();
  }
  
  /**
   * Create a generic persitent query filter used to select a row which is
   * accessible by a user who has any of the specified roles.
   * 
   * @param roles Roles which should be considered when creating the filter
   * @param columnName -- Name of the column which contains the role ID
   * 
   * @return filter on the given column
   * 
   * @throws PersistencyException 
   */
  public static PersistentFilter createRoleFilter(List<IRole> roles, ColumnName columnName) throws PersistencyException
  {
    // expand parent roles and add actual role also if user doesn't have it directly to the role filter
    Set<IRole> expandedParentRoles = SecurityUtil.getAllRoles(roles);
    // The set holds each role once, so repeated or overlapping input roles produce no duplicate
    // IDs in the IN list.
    List<Number> roleIds = expandedParentRoles.stream().map(r -> r.getId()).collect(Collectors.toList());
    // A row matches when its role column holds the ID of any given role or of one of their parent
    // roles.
    var roleFilter = PersistentFilter.newBuilder().in(columnName, roleIds);
    return roleFilter.toFilter();
  }
}
