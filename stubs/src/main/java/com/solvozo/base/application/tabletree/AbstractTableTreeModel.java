// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.tree.AbstractTreeModel;

/** Base of table tree models; column names A, B, C, ... by default, cells not editable. */
public abstract class AbstractTableTreeModel extends AbstractTreeModel implements ITableTreeModel
{
  private static final long serialVersionUID = 1L;

  @Override
  public String getColumnName(int column)
  {
    StringBuilder name = new StringBuilder();
    for (int index = column; index >= 0; index = index / 26 - 1)
    {
      name.insert(0, (char) ('A' + index % 26));
    }
    return name.toString();
  }

  @Override
  public boolean isCellEditable(Object node, int column)
  {
    return false;
  }

  @Override
  public void setValueAt(Object value, Object node, int column)
  {
  }
}
