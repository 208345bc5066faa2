// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.event.IListSelectionListener;
import com.solvozo.base.application.event.ITableModelListener;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.DefaultTableModel;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.application.table.ULCTableColumn;
import com.solvozo.base.application.table.ULCTableColumnModel;
import com.solvozo.base.application.table.ULCTableHeader;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;

/**
 * A table over a table model: the columns (created from the model unless switched off), the header, the row
 * sorter, the selected rows and colors. Model changes are passed to the client.
 */
public class ULCTable extends ULCComponent implements ITableModelListener
{
  /**
   * Keeps a table's state on the server and mirrors changes to the client through invokeUI and
   * setStateUI. Setting a model moves the table's listener registration to the new model. It
   * rebuilds the columns when automatic column creation is on, and replaces the row sorter when
   * automatic sorter creation is on. Model events rebuild the columns on structure changes,
   * re-sort, and are forwarded. Values for renderers and editors are read after view indices are
   * mapped to model indices through the row sorter and the column model.
   */
  private static final long serialVersionUID = 1L;

  private ITableModel model;
  private final ULCTableColumnModel columnModel = new ULCTableColumnModel();
  private ULCTableHeader tableHeader = new ULCTableHeader();
  private final ULCListSelectionModel selectionModel = new ULCListSelectionModel(this);
  private TableRowSorter rowSorter;
  private boolean autoCreateColumnsFromModel = true;
  private int rowHeight = 16;
  private Color gridColor;
  private Color selectionBackground;
  private Color selectionForeground;
  private Dimension intercellSpacing = new Dimension(1, 1);
  private boolean showGrid = true;

  public ULCTable()
  {
    this(new DefaultTableModel());
  }

  public ULCTable(ITableModel model)
  {
    setModel(model);
  }

  public ITableModel getModel()
  {
    return model;
  }

  public void setModel(ITableModel newModel)
  {
    if (model != null)
    {
      model.removeTableModelListener(this);
    }
    model = newModel;
    if (newModel != null)
    {
      newModel.addTableModelListener(this);
    }
    if (autoCreateColumnsFromModel)
    {
      createDefaultColumnsFromModel();
    }
    if (autoCreateRowSorter)
    {
      rowSorter = newModel == null ? null : new TableRowSorter(newModel);
    }
    invokeUI("setModel", new Object[0]);
  }

  /** replaces the columns by one column per model column */
  public void createDefaultColumnsFromModel()
  {
    for (int index = columnModel.getColumnCount() - 1; index >= 0; index--)
    {
      columnModel.removeColumn(columnModel.getColumn(index));
    }
    for (int index = 0; model != null && index < model.getColumnCount(); index++)
    {
      ULCTableColumn column = new ULCTableColumn(index);
      column.setHeaderValue(model.getColumnName(index));
      columnModel.addColumn(column);
    }
  }

  @Override
  public void tableChanged(TableModelEvent event)
  {
    if (event.isStructureChangedEvent() && autoCreateColumnsFromModel)
    {
      createDefaultColumnsFromModel();
    }
    if (rowSorter != null)
    {
      rowSorter.sort();
    }
    invokeUI("tableChanged", new Object[] {event.getFirstRow(), event.getLastRow(), event.getColumn(),
        event.getType()});
  }

  public void setAutoCreateColumnsFromModel(boolean auto) { autoCreateColumnsFromModel = auto; }
  public ULCTableColumnModel getColumnModel() { return columnModel; }
  public ULCTableHeader getTableHeader() { return tableHeader; }
  public ULCListSelectionModel getSelectionModel() { return selectionModel; }
  public TableRowSorter getRowSorter() { return rowSorter; }
  public void setRowSorter(TableRowSorter sorter) { rowSorter = sorter; }
  public int getRowHeight() { return rowHeight; }
  public void setRowHeight(int height) { rowHeight = height; setStateUI("rowHeight", height); }
  public Color getGridColor() { return gridColor; }
  public void setGridColor(Color color) { gridColor = color; setStateUI("gridColor", color); }
  public Color getSelectionBackground() { return selectionBackground; }
  public void setSelectionBackground(Color color) { selectionBackground = color; setStateUI("selectionBackground", color); }
  public Color getSelectionForeground() { return selectionForeground; }
  public Dimension getIntercellSpacing() { return intercellSpacing; }
  public void setIntercellSpacing(Dimension spacing) { intercellSpacing = spacing; setStateUI("intercellSpacing", spacing); }
  public boolean getShowGrid() { return showGrid; }
  public void setShowGrid(boolean show) { showGrid = show; setStateUI("showGrid", show); }
  private int rowMargin;
  private boolean showHorizontalLines = true;
  private boolean showVerticalLines = true;
  /** moves the column at the view index to the other view index */
  public void moveColumn(int column, int targetColumn) { columnModel.moveColumn(column, targetColumn); }
  public int getRowMargin() { return rowMargin; }
  public void setRowMargin(int margin) { rowMargin = margin; setStateUI("rowMargin", margin); }
  public boolean getShowHorizontalLines() { return showHorizontalLines; }
  public void setShowHorizontalLines(boolean show) { showHorizontalLines = show; setStateUI("showHorizontalLines", show); }
  public boolean getShowVerticalLines() { return showVerticalLines; }
  public void setShowVerticalLines(boolean show) { showVerticalLines = show; setStateUI("showVerticalLines", show); }

  private int autoResizeMode = 2;
  public int getAutoResizeMode() { return autoResizeMode; }
  /** 0 switches automatic column resizing off */
  public void setAutoResizeMode(int mode) { autoResizeMode = mode; setStateUI("autoResizeMode", mode); }
  /** null removes the header */
  public void setTableHeader(ULCTableHeader header) { tableHeader = header; setStateUI("tableHeader", header); }
  public void addColumn(ULCTableColumn column) { columnModel.addColumn(column); }

  private boolean autoCreateRowSorter;

  /** with true a row sorter over the model is set (and over each model set later), with false the row sorter is removed */
  public void setAutoCreateRowSorter(boolean autoCreate)
  {
    autoCreateRowSorter = autoCreate;
    setRowSorter(autoCreate && model != null ? new TableRowSorter(model) : null);
  }

  /** calls the value-changed listeners (added by type or by category) with the event */
  protected void fireValueChanged(com.solvozo.base.application.event.ValueChangedEvent event)
  {
    distributeToListeners(com.solvozo.base.application.event.IValueChangedListener.class, l -> l.valueChanged(event));
  }

  public int getRowCount()
  {
    return model == null ? 0 : model.getRowCount();
  }

  public int getColumnCount()
  {
    return columnModel.getColumnCount();
  }

  public Object getValueAt(int viewRow, int viewColumn)
  {
    return model.getValueAt(convertRowIndexToModel(viewRow), convertColumnIndexToModel(viewColumn));
  }

  public int convertRowIndexToModel(int viewRow)
  {
    return rowSorter == null ? viewRow : rowSorter.convertRowIndexToModel(viewRow);
  }

  public int convertRowIndexToView(int modelRow)
  {
    return rowSorter == null ? modelRow : rowSorter.convertRowIndexToView(modelRow);
  }

  public int convertColumnIndexToModel(int viewColumn)
  {
    return viewColumn < 0 ? viewColumn : columnModel.getColumn(viewColumn).getModelIndex();
  }

  public int convertColumnIndexToView(int modelColumn)
  {
    for (int view = 0; view < columnModel.getColumnCount(); view++)
    {
      if (columnModel.getColumn(view).getModelIndex() == modelColumn)
      {
        return view;
      }
    }
    return -1;
  }

  /** renders the cells of the rows and columns (view indices) and sends the renderer components to the client */
  protected void requestCellRendererComponents(int[] rows, int[] columns)
  {
    Object[] components = new Object[rows.length * columns.length];
    for (int row = 0; row < rows.length; row++)
    {
      for (int column = 0; column < columns.length; column++)
      {
        ULCTableColumn tableColumn = columnModel.getColumn(columns[column]);
        if (tableColumn.getCellRenderer() != null)
        {
          components[row * columns.length + column] = tableColumn.getCellRenderer().getTableCellRendererComponent(
                  this, getValueAt(rows[row], columns[column]), selectionModel.isSelectedIndex(rows[row]), false,
                  rows[row]);
        }
      }
    }
    invokeUI("setCellRendererComponents", new Object[] {rows, columns, components});
  }

  /** gets the editor components of the cells of the rows and columns (view indices) and sends them to the client */
  protected void requestCellEditorComponents(int[] rows, int[] columns)
  {
    Object[] components = new Object[rows.length * columns.length];
    for (int row = 0; row < rows.length; row++)
    {
      for (int column = 0; column < columns.length; column++)
      {
        ULCTableColumn tableColumn = columnModel.getColumn(columns[column]);
        if (tableColumn.getCellEditor() != null)
        {
          components[row * columns.length + column] = tableColumn.getCellEditor().getTableCellEditorComponent(
                  this, getValueAt(rows[row], columns[column]), rows[row]);
        }
      }
    }
    invokeUI("setCellEditorComponents", new Object[] {rows, columns, components});
  }

  /** renders the header cells of the columns (view indices) and sends the renderer components to the client */
  protected void requestHeaderRendererComponents(int[] columns)
  {
    Object[] components = new Object[columns.length];
    for (int column = 0; column < columns.length; column++)
    {
      ULCTableColumn tableColumn = columnModel.getColumn(columns[column]);
      com.solvozo.base.application.table.ITableCellRenderer renderer = tableColumn.getHeaderRenderer() != null
              ? tableColumn.getHeaderRenderer() : tableHeader == null ? null : tableHeader.getDefaultRenderer();
      if (renderer != null)
      {
        components[column] = renderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1);
      }
    }
    invokeUI("setHeaderRendererComponents", new Object[] {columns, components});
  }

  public void addRowSelectionInterval(int index0, int index1)
  {
    int[] old = selectionModel.getSelectedIndices();
    int low = Math.min(index0, index1);
    int high = Math.max(index0, index1);
    java.util.SortedSet<Integer> rows = new java.util.TreeSet<>();
    for (int index : old)
    {
      rows.add(index);
    }
    for (int index = low; index <= high; index++)
    {
      rows.add(index);
    }
    selectionModel.setSelectedIndices(rows.stream().mapToInt(Integer::intValue).toArray());
    invokeUI("setSelectedRows", new Object[] {getSelectedRows()});
  }

  public int getSelectedRow()
  {
    return selectionModel.getMinSelectionIndex();
  }

  public int[] getSelectedRows()
  {
    return selectionModel.getSelectedIndices();
  }

  public void setRowSelectionInterval(int index0, int index1)
  {
    selectionModel.setSelectionInterval(index0, index1);
    invokeUI("setSelectedRows", new Object[] {getSelectedRows()});
  }

  public void clearSelection()
  {
    selectionModel.clearSelection();
    invokeUI("setSelectedRows", new Object[] {new int[0]});
  }

  public void addListSelectionListener(IListSelectionListener listener)
  {
    selectionModel.addListSelectionListener(listener);
  }

  public void removeListSelectionListener(IListSelectionListener listener)
  {
    selectionModel.removeListSelectionListener(listener);
  }
}
