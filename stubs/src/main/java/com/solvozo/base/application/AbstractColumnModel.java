// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** The columns of a table or table tree in view order. */
public abstract class AbstractColumnModel extends ULCProxy
{
  private static final long serialVersionUID = 1L;

  private final List<AbstractColumn> columns = new ArrayList<>();
  private int columnMargin = 1;

  protected void addAbstractColumn(AbstractColumn column)
  {
    columns.add(column);
    invokeUI("addColumn", new Object[] {column});
  }

  protected void removeAbstractColumn(AbstractColumn column)
  {
    if (columns.remove(column))
    {
      invokeUI("removeColumn", new Object[] {column});
    }
  }

  protected AbstractColumn getAbstractColumn(int index)
  {
    return columns.get(index);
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

  public Enumeration<AbstractColumn> getColumns()
  {
    return Collections.enumeration(new ArrayList<>(columns));
  }

  public int getColumnMargin()
  {
    return columnMargin;
  }
}
