// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.application.ULCProxy;

/** The columns of a table in view order. */
public class ULCTableColumnModel extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final List<ULCTableColumn> columns = new ArrayList<>();
  private int columnMargin = 1;

  public void addColumn(ULCTableColumn column)
  {
    columns.add(column);
    invokeUI("addColumn", new Object[] {column});
  }

  public void removeColumn(ULCTableColumn column)
  {
    if (columns.remove(column))
    {
      invokeUI("removeColumn", new Object[] {column});
    }
  }

  public void moveColumn(int from, int to)
  {
    columns.add(to, columns.remove(from));
    invokeUI("moveColumn", new Object[] {from, to});
  }

  public int getColumnCount()
  {
    return columns.size();
  }

  public ULCTableColumn getColumn(int index)
  {
    return columns.get(index);
  }

  public List<ULCTableColumn> getColumns()
  {
    return new ArrayList<>(columns);
  }

  public int getColumnIndex(Object identifier)
  {
    for (int index = 0; index < columns.size(); index++)
    {
      if (identifier.equals(columns.get(index).getIdentifier()))
      {
        return index;
      }
    }
    throw new IllegalArgumentException("No column " + identifier);
  }

  public int getColumnMargin()
  {
    return columnMargin;
  }

  public void setColumnMargin(int margin)
  {
    columnMargin = margin;
    setStateUI("columnMargin", margin);
  }
}
