// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solvozo.base.application.event.ITableModelListener;
import com.solvozo.base.application.event.TableModelEvent;

/** Base of table models: keeps the listeners and fires the changes; column names A, B, C, ... by default. */
public abstract class AbstractTableModel implements ITableModel, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<ITableModelListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public String getColumnName(int columnIndex)
  {
    StringBuilder name = new StringBuilder();
    for (int index = columnIndex; index >= 0; index = index / 26 - 1)
    {
      name.insert(0, (char) ('A' + index % 26));
    }
    return name.toString();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return Object.class;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
  }

  public int findColumn(String columnName)
  {
    for (int column = 0; column < getColumnCount(); column++)
    {
      if (getColumnName(column).equals(columnName))
      {
        return column;
      }
    }
    return -1;
  }

  @Override
  public void addTableModelListener(ITableModelListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeTableModelListener(ITableModelListener listener)
  {
    listeners.remove(listener);
  }

  public ITableModelListener[] getTableModelListeners()
  {
    return listeners.toArray(new ITableModelListener[0]);
  }

  public void fireTableDataChanged()
  {
    fireTableChanged(new TableModelEvent(this));
  }

  public void fireTableStructureChanged()
  {
    fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
  }

  public void fireTableRowsInserted(int firstRow, int lastRow)
  {
    fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.INSERT));
  }

  public void fireTableRowsUpdated(int firstRow, int lastRow)
  {
    fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.UPDATE));
  }

  public void fireTableRowsDeleted(int firstRow, int lastRow)
  {
    fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.DELETE));
  }

  public void fireTableCellUpdated(int row, int column)
  {
    fireTableChanged(new TableModelEvent(this, row, row, column));
  }

  public void fireTableChanged(TableModelEvent event)
  {
    // Listeners are called in the order they were added, and the event goes to each listener, not
    // only the newest; the toolkit's model, like Swing's, calls the listener added last first.
    for (ITableModelListener listener : listeners)
    {
      listener.tableChanged(event);
    }
  }
}
