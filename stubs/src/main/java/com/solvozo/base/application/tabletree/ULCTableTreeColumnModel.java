// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.AbstractColumnModel;

/** The columns of a table tree in view order. */
public class ULCTableTreeColumnModel extends AbstractColumnModel
{
  private static final long serialVersionUID = 1L;

  public void addColumn(ULCTableTreeColumn column)
  {
    addAbstractColumn(column);
  }

  public void removeColumn(ULCTableTreeColumn column)
  {
    removeAbstractColumn(column);
  }

  public ULCTableTreeColumn getColumn(int index)
  {
    return (ULCTableTreeColumn) getAbstractColumn(index);
  }
}
