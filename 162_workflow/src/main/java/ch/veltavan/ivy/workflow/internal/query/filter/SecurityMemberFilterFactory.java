/*
 * Builds PersistentFilter conditions on a security member id column. One form takes a user token,
 * unwraps a WorkflowSession to its underlying session and delegates the condition to the security
 * member repository. The other form takes a list of roles, expands it with
 * IInternalSecurityMember.getAllRoles and matches against the resulting member ids.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository.SecurityMemberFilterOptions;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;

import java.util.List;
import java.util.Set;

public class SecurityMemberFilterFactory
{
  public static PersistentFilter createSecurityMemberFilter(IUserToken userToken, SecurityMemberFilterOptions options)
  {
    // A WorkflowSession is replaced by the session it wraps before the token reaches the security
    // repository.
    userToken = ensureSecurityUserToken(userToken);
    return PersistentFilter.newBuilder()
            .filter(ISecurityManager.instance().securityMembers().createFilter(userToken, options)).toFilter();
  }

  private static IUserToken ensureSecurityUserToken(IUserToken userToken)
  {
    if (userToken instanceof WorkflowSession session)
    {
      return session.getSession();
    }
    return userToken;
  }

  public static PersistentFilter createSecurityMemberFilter(List<IRole> roles, ColumnName secMemberIdColumn)
  {
    // The expanded roles form a Set, so a role reached through several inputs contributes its id
    // only once to the IN list.
    Set<IRole> expandedParentRoles = IInternalSecurityMember.getAllRoles(roles);
    String[] secMemberIds = expandedParentRoles.stream()
            .map(ISecurityMember::getSecurityMemberId)
            .toArray(String[]::new);
    return PersistentFilter.newBuilder().in(secMemberIdColumn, secMemberIds).toFilter();
  }
}
