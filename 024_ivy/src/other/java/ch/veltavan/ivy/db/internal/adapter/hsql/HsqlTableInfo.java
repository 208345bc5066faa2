package ch.veltavan.ivy.db.internal.adapter.hsql;

import ch.veltavan.ivy.db.internal.adapter.ColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

/**
 * Class that changes the creation of the column information to read auto-increment properties
 * from hsqldb.
 */
public class HsqlTableInfo extends DefaultTableInfo
{
  /**
   * Supplies HsqlColumnInfo so columns take their auto increment flag from the remarks.
   */
  protected ColumnInfo createColumnInfo()
  {
    return new HsqlColumnInfo();
  }

}
