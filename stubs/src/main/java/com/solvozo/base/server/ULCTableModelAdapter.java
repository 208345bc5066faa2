// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.event.ITableModelListener;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.ITableModel;

/** Serves the data of a table model to the client: the cells it requests, the changes, the edited values. */
public class ULCTableModelAdapter extends ULCProxy implements ITableModelListener
{
  private static final long serialVersionUID = 1L;

  private final ITableModel model;

  public ULCTableModelAdapter(ITableModel model)
  {
    this.model = model;
    model.addTableModelListener(this);
  }

  public ITableModel getTableModel()
  {
    return model;
  }

  @Override
  public void tableChanged(TableModelEvent event)
  {
    invokeUI("tableChanged", new Object[] {event.getFirstRow(), event.getLastRow(), event.getColumn(),
        event.getType(), model.getRowCount()});
  }

  /** the client needs the values of the cells (each row with each column) */
  protected void requestData(int[] rows, int[] columns)
  {
    Object[] values = new Object[rows.length * columns.length];
    for (int row = 0; row < rows.length; row++)
    {
      for (int column = 0; column < columns.length; column++)
      {
        values[row * columns.length + column] = model.getValueAt(rows[row], columns[column]);
      }
    }
    invokeUI("setData", new Object[] {rows, columns, values});
  }

  /** the user edited the cells; values holds one value per row and column, row by row */
  protected void updateCellValues(int[] rows, int[] columns, Object[] values)
  {
    for (int row = 0; row < rows.length; row++)
    {
      for (int column = 0; column < columns.length; column++)
      {
        model.setValueAt(values[row * columns.length + column], rows[row], columns[column]);
      }
    }
  }

  /** dispatches the requests of the client */
  public static class ULCTableModelAdapterDispatcher extends ULCProxyDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCTableModelAdapterDispatcher(ULCTableModelAdapter adapter)
    {
      super(adapter);
    }

    public final void requestData(int[] rows, int[] columns)
    {
      ((ULCTableModelAdapter) getProxy()).requestData(rows, columns);
    }

    public final void updateCellValues(int[] rows, int[] columns, Object[] values)
    {
      ((ULCTableModelAdapter) getProxy()).updateCellValues(rows, columns, values);
    }
  }

  @Override
  protected IDispatcher createDispatcher()
  {
    return new ULCTableModelAdapterDispatcher(this);
  }
}
