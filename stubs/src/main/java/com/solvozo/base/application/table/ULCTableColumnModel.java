// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.AbstractColumnModel;

/** The columns of a table in view order. */
public class ULCTableColumnModel extends AbstractColumnModel
{
  private static final long serialVersionUID = 1L;

  public void addColumn(ULCTableColumn column)
  {
    addAbstractColumn(column);
  }

  public void removeColumn(ULCTableColumn column)
  {
    removeAbstractColumn(column);
  }

  public ULCTableColumn getColumn(int index)
  {
    return (ULCTableColumn) getAbstractColumn(index);
  }

  public int getColumnIndex(Object identifier)
  {
    for (int index = 0; index < getColumnCount(); index++)
    {
      if (identifier.equals(getColumn(index).getIdentifier()))
      {
        return index;
      }
    }
    throw new IllegalArgumentException("No column " + identifier);
  }
}
