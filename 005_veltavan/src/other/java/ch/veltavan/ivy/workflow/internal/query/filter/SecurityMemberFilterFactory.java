/*
 * Converts security members into persistent filters. One path hands a user token and column
 * options to the security manager's member repository, first replacing a workflow session with its
 * underlying session. The other path expands a list of roles and builds an IN condition on their
 * security member ids.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.security.restricted.ISecurityMemberRepository;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;

import java.util.List;
import java.util.Set;

/**
 * Factory class to create filter for security members, e.g. involved security members.
 *
 */
@SuppressWarnings("restriction")
public class SecurityMemberFilterFactory {
  
  public static PersistentFilter createSecurityMemberFilter(IUserToken userToken, ISecurityMemberRepository.SecurityMemberFilterOptions options) {
    // The token is unwrapped before delegation, so the repository receives the session rather than
    // the workflow session wrapper.
    userToken = ensureSecurityUserToken(userToken);
    var filter = ISecurityManager.instance().securityMembers().createFilter(userToken, options);
    return PersistentFilter.newBuilder().filter(filter).toFilter();
  }

  private static IUserToken ensureSecurityUserToken(IUserToken userToken) {
    // Only WorkflowSession tokens are replaced; any other token, including null, is returned
    // unchanged.
    if (userToken instanceof WorkflowSession) {
      WorkflowSession session = (WorkflowSession) userToken;
      return session.getSession();
    }
    return userToken;
  }  

  public static PersistentFilter createSecurityMemberFilter(List<IRole> roles, ColumnName secMemberIdColumn) {
    // The roles are expanded into a set, so a role listed twice contributes its id only once.
    Set<IRole> expandedParentRoles = IInternalSecurityMember.getAllRoles(roles);    
    String[] secMemberIds = expandedParentRoles.stream().map(ISecurityMember::getSecurityMemberId).toArray(String[]::new);
    // Each role in the expanded set adds its security member id to the IN list for the given
    // column.
    return PersistentFilter.newBuilder().in(secMemberIdColumn, secMemberIds).toFilter();
  }
}
