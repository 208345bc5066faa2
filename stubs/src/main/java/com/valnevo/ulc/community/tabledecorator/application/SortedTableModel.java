// Stand-in for a community add-on of the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.valnevo.ulc.community.tabledecorator.application;

import com.solvozo.base.application.event.ITableModelListener;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.AbstractTableModel;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.shared.SortOrder;

/** Shows the rows of another table model sorted by one column. */
public class SortedTableModel extends AbstractTableModel implements ITableModelListener
{
  private static final long serialVersionUID = 1L;

  private final ITableModel model;
  private final TableRowSorter sorter;

  public SortedTableModel(ITableModel model)
  {
    this.model = model;
    this.sorter = new TableRowSorter(model);
    model.addTableModelListener(this);
  }

  public ITableModel getModel()
  {
    return model;
  }

  public int getModelRow(int row)
  {
    return sorter.convertRowIndexToModel(row);
  }

  @Override
  public void tableChanged(TableModelEvent event)
  {
    sorter.sort();
    fireTableChanged(new TableModelEvent(this, event.getFirstRow() < 0 ? TableModelEvent.HEADER_ROW : 0,
            event.getFirstRow() < 0 ? TableModelEvent.HEADER_ROW : Integer.MAX_VALUE));
  }

  @Override
  public int getRowCount() { return model.getRowCount(); }

  @Override
  public int getColumnCount() { return model.getColumnCount(); }

  @Override
  public String getColumnName(int column) { return model.getColumnName(column); }

  @Override
  public Class<?> getColumnClass(int column) { return model.getColumnClass(column); }

  @Override
  public boolean isCellEditable(int row, int column) { return model.isCellEditable(getModelRow(row), column); }

  @Override
  public Object getValueAt(int row, int column) { return model.getValueAt(getModelRow(row), column); }

  @Override
  public void setValueAt(Object value, int row, int column) { model.setValueAt(value, getModelRow(row), column); }
}
