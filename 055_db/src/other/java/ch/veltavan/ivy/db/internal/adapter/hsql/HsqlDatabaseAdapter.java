/*
 * Database adapter for HSQLDB: the default adapter configured with the HSQLDB product, supplying
 * HSQLDB-specific table metadata through the createTableInfo factory.
 */
package ch.veltavan.ivy.db.internal.adapter.hsql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

public class HsqlDatabaseAdapter extends DefaultDatabaseAdapter
{
  public HsqlDatabaseAdapter()
  {
    super(DatabaseProduct.HSQLDB);
  }
  
  @Override
  protected TableInfo createTableInfo()
  {
    return new HsqlTableInfo();
  }
}
