/*
 * Adds role conditions to a user query builder by keeping users whose id is in a subquery over the
 * user-role relation table. hasRole accepts the role and every role resolved as containing it,
 * while hasRoleAssigned accepts only the given role.
 */
package ch.veltavan.ivy.security.internal.user.query;

import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbUserData;
import ch.veltavan.ivy.security.internal.role.RoleResolver;

public class UserQueryFilterFactory
{
  public static void hasRole(PersistentQuery.Builder queryBuilder, IRole role)
  {
    // A role without a parent adds no condition, so the query still matches users regardless of
    // role.
    if (role.getParent() == null)
    {
      return;
    }
    var roles = new RoleResolver(role).containingAndMySelf();
    var roleIds = roles.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    joinRoles(queryBuilder, roleIds);
  }

  public static void hasRoleAssigned(PersistentQuery.Builder queryBuilder, IRole role)
  {
    joinRoles(queryBuilder, role.getSecurityMemberId());
  }

  @SuppressWarnings("unchecked")
  private static void joinRoles(PersistentQuery.Builder queryBuilder, String... roleIds)
  {
    var userRoleJoinCondition = PersistentFilter.newBuilder()
      .equal(DbUserData.COLUMN_SECURITY_MEMBER_ID, UserData.USERROLE.getRelationTableKey())
      .toFilter();
    // The inner join pairs each user row with its rows in the relation table, keyed by security
    // member id.
    var userRoleJoin = new Join(Join.JOIN_MODE.INNER_JOIN, UserData.USERROLE.relationTableName(), userRoleJoinCondition.getFilter());

    var rolesFilter = PersistentFilter.newBuilder()
      .in(UserData.USERROLE.getRelationTableForeignKey(), roleIds)
      .toFilter();
    var rolesSubQuery = PersistentQuery.newBuilder()
      .addColumn(DbUserData.COLUMN_SECURITY_MEMBER_ID)
      .join(userRoleJoin)
      .filter(rolesFilter)
      .toQuery();

    // An IN on the subquery rather than a direct join lists each user once, even when several of
    // their roles match.
    var uniqueFilter = PersistentQuery.newBuilder().in(DbUserData.COLUMN_SECURITY_MEMBER_ID, rolesSubQuery).toFilter();
    queryBuilder.filter(uniqueFilter);
  }
}
