/*
 * Database adapter that keeps every default behaviour and only binds itself to the DB2 product
 * constant.
 */
package ch.veltavan.ivy.db.adapter.impl.db2;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

public class Db2DatabaseAdapter extends DefaultDatabaseAdapter
{
  public Db2DatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.DB2);
  }
}
