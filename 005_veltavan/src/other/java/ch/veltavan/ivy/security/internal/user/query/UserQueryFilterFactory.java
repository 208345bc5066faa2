/*
 * Adds role-membership restrictions to a user query builder. hasRole expands a role to itself plus
 * the roles RoleResolver reports as containing it, and adds nothing for a parentless role.
 * hasRoleAssigned uses only the given role's id. Both pass the ids to joinRoles, which selects
 * user security member ids from a join with the user-role relation table. The join is filtered to
 * the given role ids, and the outer query is then restricted to users whose id is in that
 * subquery.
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

import java.util.Set;

public class UserQueryFilterFactory
{

  public static void hasRole(PersistentQuery.Builder queryBuilder, IRole role)
  {
    // a role without parent is the root role: no restriction is added
    if (role.getParent() == null)
    {
      return;
    }

    Set<IRole> roles = new RoleResolver(role).containingAndMySelf();
    // The set becomes an array of security member ids, which is what the IN filter in joinRoles
    // compares against.
    String[] roleIds = roles.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    joinRoles(queryBuilder, roleIds);
  }

  public static void hasRoleAssigned(PersistentQuery.Builder queryBuilder, IRole role)
  {
    joinRoles(queryBuilder, role.getSecurityMemberId());
  }

  private static void joinRoles(PersistentQuery.Builder queryBuilder, String... roleIds)
  {
    // Links each user's security member id to the relation table's user key, so the join pairs
    // users with their role rows.
    PersistentFilter userRoleJoinCondition = PersistentFilter.newBuilder().equal(
            DbUserData.COLUMN_SECURITY_MEMBER_ID,
            UserData.USERROLE.getRelationTableKey()).toFilter();
    Join userRoleJoin = new Join(Join.JOIN_MODE.INNER_JOIN,
            UserData.USERROLE.relationTableName(), userRoleJoinCondition.getFilter());

    PersistentFilter rolesFilter = PersistentFilter.newBuilder().in(UserData.USERROLE.getRelationTableForeignKey(), roleIds).toFilter();

    PersistentQuery rolesSubQuery = PersistentQuery.newBuilder()
            .addColumn(DbUserData.COLUMN_SECURITY_MEMBER_ID).join(userRoleJoin).filter(rolesFilter)
            .toQuery();
    // An IN on a subquery returns each user at most once even when they hold several of the listed
    // roles; joining into the outer query would repeat such users.
    PersistentFilter uniqueFilter = PersistentQuery.newBuilder().in(DbUserData.COLUMN_SECURITY_MEMBER_ID, rolesSubQuery).toFilter();

    queryBuilder.filter(uniqueFilter);
  }

}
