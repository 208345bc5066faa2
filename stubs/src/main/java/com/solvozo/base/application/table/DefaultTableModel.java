// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A table model that keeps its rows and column names in lists. */
public class DefaultTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  private final List<List<Object>> rows = new ArrayList<>();
  private final List<Object> columnIdentifiers = new ArrayList<>();

  public DefaultTableModel()
  {
  }

  public DefaultTableModel(Object[][] data, Object[] columnNames)
  {
    columnIdentifiers.addAll(Arrays.asList(columnNames));
    for (Object[] row : data)
    {
      rows.add(new ArrayList<>(Arrays.asList(row)));
    }
  }

  @Override
  public int getRowCount()
  {
    return rows.size();
  }

  @Override
  public int getColumnCount()
  {
    return columnIdentifiers.size();
  }

  @Override
  public String getColumnName(int columnIndex)
  {
    Object id = columnIndex < columnIdentifiers.size() ? columnIdentifiers.get(columnIndex) : null;
    return id == null ? super.getColumnName(columnIndex) : id.toString();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return true;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    List<Object> row = rows.get(rowIndex);
    return columnIndex < row.size() ? row.get(columnIndex) : null;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    List<Object> row = rows.get(rowIndex);
    while (row.size() <= columnIndex)
    {
      row.add(null);
    }
    row.set(columnIndex, value);
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  public void addRow(Object[] rowData)
  {
    insertRow(rows.size(), rowData);
  }

  public void insertRow(int rowIndex, Object[] rowData)
  {
    rows.add(rowIndex, new ArrayList<>(Arrays.asList(rowData)));
    fireTableRowsInserted(rowIndex, rowIndex);
  }
}
