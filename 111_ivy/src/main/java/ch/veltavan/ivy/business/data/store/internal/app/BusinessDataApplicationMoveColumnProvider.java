/*
 * Tells the application move machinery which business-data columns hold the security system and
 * the creating application, and empties the business data info cache when asked to invalidate.
 */
package ch.veltavan.ivy.business.data.store.internal.app;

import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.application.internal.db.DbBusinessDataData;
import ch.veltavan.ivy.business.data.store.internal.BusinessDataInfoCache;

import java.util.List;

public class BusinessDataApplicationMoveColumnProvider implements ApplicationMoveColumnProvider
{
  @Override
  public List<SecuritySystemColumn> securitySystemColumns()
  {
    return List.of(new SecuritySystemColumn(DbBusinessDataData.COLUMN_SECURITY_SYSTEM_ID, DbBusinessDataData.COLUMN_CREATED_BY_APP_ID));
  }
  
  @Override
  public void invalidate()
  {
    BusinessDataInfoCache.clearCache();
  }
}
