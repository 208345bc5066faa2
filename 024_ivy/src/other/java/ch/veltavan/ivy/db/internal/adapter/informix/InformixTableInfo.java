package ch.veltavan.ivy.db.internal.adapter.informix;

import ch.veltavan.ivy.db.internal.adapter.ColumnInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultTableInfo;

/**
 * Class that changes the creation of the column information.
 */
public class InformixTableInfo extends DefaultTableInfo
{
  /**
   * Supplies InformixColumnInfo so columns use the Informix length and default value readers.
   */
  protected ColumnInfo createColumnInfo()
  {
    return new InformixColumnInfo();
  }

}
