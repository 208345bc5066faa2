/*
 * Builds persistent filters that restrict a user id column to a given user, with the condition
 * itself made by the security manager.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;

public class UserFilterFactory {

  public static PersistentFilter createUserFilter(IUserToken userToken, ColumnName userIdColumn)
  {
    var manager = SecurityManagerFactory.getSecurityManager();
    userToken = ensureSecurityUserToken(userToken);
    return PersistentFilter.newBuilder().filter(manager.createUserFilter(userToken, userIdColumn)).toFilter();
  }
  
  /**
   * Unwraps a WorkflowSession to its inner session; any other token, null included, is returned
   * unchanged. It is package-private so RoleFilterFactory can reuse it.
   */
  static IUserToken ensureSecurityUserToken(IUserToken userToken)
  {
    if (userToken instanceof WorkflowSession)
    {
      return ((WorkflowSession)userToken).getSession();
    }
    return userToken;
  }
}
