// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.tree.ITreeModel;

/** Data of a table tree: a tree whose nodes have a value per column. */
public interface ITableTreeModel extends ITreeModel
{
  int getColumnCount();

  String getColumnName(int column);

  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object value, Object node, int column);
}
