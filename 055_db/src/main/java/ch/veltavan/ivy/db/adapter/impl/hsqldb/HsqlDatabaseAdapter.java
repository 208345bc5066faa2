/*
 * Database adapter that keeps every default behaviour and only binds itself to the HSQLDB product
 * constant.
 */
package ch.veltavan.ivy.db.adapter.impl.hsqldb;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

public class HsqlDatabaseAdapter extends DefaultDatabaseAdapter
{
  public HsqlDatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.HSQLDB);
  }
}
