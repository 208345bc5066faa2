/*
 * Builds the persistence filter used for process starts: it matches the case activator id column
 * against the given roles by delegating to SecurityMemberFilterFactory.
 */
package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;

import java.util.List;

public final class ProcessStartFilterFactory
{
  public static PersistentFilter createActivatorRoleFilter(List<IRole> roles)
  {
    return SecurityMemberFilterFactory.createSecurityMemberFilter(roles, DbCaseData.COLUMN_ACTIVATOR_ID);
  }

}
