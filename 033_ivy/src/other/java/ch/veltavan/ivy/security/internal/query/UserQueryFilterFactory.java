/*
 * Adds filters to a persistent user query that keep only users holding given roles. Both public
 * methods end in joinRoles, which selects the ids of users linked through the user-role relation
 * table to any listed role. It then keeps only outer rows whose id is in that subquery.
 */
package ch.veltavan.ivy.security.internal.query;

import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.internal.RoleResolver;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.db.DbUserData;

public class UserQueryFilterFactory
{
  public static void hasRole(PersistentQuery.Builder queryBuilder, IRole role)
  {
    if (role.getParent() == null)
    {
      // A role without parent adds no filter.
      return;
    }
    // Besides the role itself, every role that RoleResolver returns from containingAndMySelf is
    // accepted.
    var roles = new RoleResolver(role).containingAndMySelf();
    var roleIds = roles.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    joinRoles(queryBuilder, roleIds);
  }

  public static void hasRoleAssigned(PersistentQuery.Builder queryBuilder, IRole role)
  {
    // Unlike hasRole, only a direct assignment of this one role matches, and a role without a
    // parent is filtered too.
    joinRoles(queryBuilder, role.getSecurityMemberId());
  }

  private static void joinRoles(PersistentQuery.Builder queryBuilder, String... roleIds)
  {
    var userRoleJoinCondition = PersistentFilter.newBuilder().equal(DbUserData.COLUMN_SECURITY_MEMBER_ID, UserData.USERROLE.getRelationTableKey()).toFilter();
    var userRoleJoin = new Join(Join.JOIN_MODE.INNER_JOIN, UserData.USERROLE.getRelationTable(), userRoleJoinCondition.getFilter());
    var rolesFilter = PersistentFilter.newBuilder().in(UserData.USERROLE.getRelationTableForeignKey(), roleIds).toFilter();

    var rolesSubQuery = PersistentQuery.newBuilder().addColumn(DbUserData.COLUMN_SECURITY_MEMBER_ID).join(userRoleJoin).filter(rolesFilter).toQuery();

    // Filtering with in over the subquery, instead of joining the outer query, keeps each user
    // once even when several of their roles match.
    var uniqueFilter = PersistentQuery.newBuilder().in(DbUserData.COLUMN_SECURITY_MEMBER_ID, rolesSubQuery).toFilter();
    queryBuilder.filter(uniqueFilter);
  }
}
