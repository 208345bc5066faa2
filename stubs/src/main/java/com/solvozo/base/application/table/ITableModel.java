// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.event.ITableModelListener;

/** Data of a table: rows and columns of values. */
public interface ITableModel
{
  int getRowCount();

  int getColumnCount();

  String getColumnName(int columnIndex);

  Class<?> getColumnClass(int columnIndex);

  boolean isCellEditable(int rowIndex, int columnIndex);

  Object getValueAt(int rowIndex, int columnIndex);

  void setValueAt(Object value, int rowIndex, int columnIndex);

  void addTableModelListener(ITableModelListener listener);

  void removeTableModelListener(ITableModelListener listener);
}
