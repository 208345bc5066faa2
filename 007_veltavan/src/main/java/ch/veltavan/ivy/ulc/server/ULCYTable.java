/*
 * Server half of the rich dialog table. Both constructors pass straight to ULCTable; only
 * typeString differs, naming UIYTable as the client class.
 */
package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableModel;

/**
 * Server half of the rich dialog table (client: UIYTable).
 */
public class ULCYTable extends ULCTable
{
  private static final long serialVersionUID = 1L;

  public ULCYTable()
  {
    super();
  }

  public ULCYTable(ITableModel model)
  {
    super(model);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UIYTable";
  }
}
