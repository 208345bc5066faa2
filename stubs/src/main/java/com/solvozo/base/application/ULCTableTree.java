// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.tabletree.ITableTreeCellRenderer;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tabletree.ULCTableTreeColumn;
import com.solvozo.base.application.tabletree.ULCTableTreeColumnModel;
import com.solvozo.base.application.tree.TreePath;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;

/**
 * A table whose first column is a tree, over a table tree model; its columns are created from the model. The
 * client asks for the renderer components of the cells it shows.
 */
public class ULCTableTree extends ULCTree
{
  private static final long serialVersionUID = 1L;

  private final ULCTableTreeColumnModel columnModel = new ULCTableTreeColumnModel();
  private Dimension intercellSpacing = new Dimension(1, 1);
  private int rowHeight = 16;

  public ULCTableTree()
  {
    this(new com.solvozo.base.application.tabletree.DefaultTableTreeModel(
            new com.solvozo.base.application.tabletree.DefaultMutableTableTreeNode(new Object[] {"root"}),
            new String[] {""}));
  }

  public ULCTableTree(ITableTreeModel model)
  {
    super(model);
    createDefaultColumnsFromModel();
  }

  @Override
  public ITableTreeModel getModel()
  {
    return (ITableTreeModel) super.getModel();
  }

  /** replaces the columns by one column per model column */
  public void createDefaultColumnsFromModel()
  {
    for (int index = columnModel.getColumnCount() - 1; index >= 0; index--)
    {
      columnModel.removeColumn(columnModel.getColumn(index));
    }
    for (int index = 0; index < getModel().getColumnCount(); index++)
    {
      ULCTableTreeColumn column = new ULCTableTreeColumn(index);
      column.setHeaderValue(getModel().getColumnName(index));
      columnModel.addColumn(column);
    }
  }

  public ULCTableTreeColumnModel getColumnModel() { return columnModel; }
  public int getColumnCount() { return columnModel.getColumnCount(); }
  public Dimension getIntercellSpacing() { return intercellSpacing; }
  public void setIntercellSpacing(Dimension spacing) { intercellSpacing = spacing; setStateUI("intercellSpacing", spacing); }
  public int getRowHeight() { return rowHeight; }
  public void setRowHeight(int height) { rowHeight = height; setStateUI("rowHeight", height); }
  private Color gridColor;
  private int rowMargin;
  private boolean showHorizontalLines = true;
  private boolean showVerticalLines = true;
  public Color getGridColor() { return gridColor; }
  public void setGridColor(Color color) { gridColor = color; setStateUI("gridColor", color); }
  public int getRowMargin() { return rowMargin; }
  public void setRowMargin(int margin) { rowMargin = margin; setStateUI("rowMargin", margin); }
  /** shows or hides both the horizontal and the vertical grid lines */
  public void setShowGrid(boolean show) { setShowHorizontalLines(show); setShowVerticalLines(show); }
  public boolean getShowHorizontalLines() { return showHorizontalLines; }
  public void setShowHorizontalLines(boolean show) { showHorizontalLines = show; setStateUI("showHorizontalLines", show); }
  public boolean getShowVerticalLines() { return showVerticalLines; }
  public void setShowVerticalLines(boolean show) { showVerticalLines = show; setStateUI("showVerticalLines", show); }

  private com.solvozo.base.application.table.ULCTableHeader tableTreeHeader = new com.solvozo.base.application.table.ULCTableHeader();
  public com.solvozo.base.application.table.ULCTableHeader getTableTreeHeader() { return tableTreeHeader; }
  /** null removes the header */
  public void setTableTreeHeader(com.solvozo.base.application.table.ULCTableHeader header) { tableTreeHeader = header; setStateUI("tableTreeHeader", header); }
  public TreePath getSelectedPath() { return getSelectionPath(); }
  public TreePath[] getSelectedPaths() { return getSelectionPaths(); }
  public void setPathSelection(TreePath path) { setSelectionPath(path); }
  public void setPathSelection(TreePath[] paths) { setSelectionPaths(paths); }

  /** sets the model and creates the columns from it */
  public void setModel(ITableTreeModel model)
  {
    super.setModel(model);
    createDefaultColumnsFromModel();
  }

  /** renders the cells of the column for the nodes and sends the renderer components to the client */
  protected void requestCellRendererComponents(int columnIndex, int[][] description)
  {
    ULCTableTreeColumn column = columnModel.getColumn(columnIndex);
    ITableTreeCellRenderer renderer = column.getCellRenderer();
    if (renderer == null)
    {
      return;
    }
    Object[] components = new Object[description.length];
    for (int pos = 0; pos < description.length; pos++)
    {
      Object node = getNode(description[pos]);
      Object value = getModel().getValueAt(node, column.getModelIndex());
      TreePath path = new TreePath(node);
      components[pos] = renderer.getTableTreeCellRendererComponent(this, value, false, false, isExpanded(path),
              getModel().isLeaf(node), node);
    }
    invokeUI("setCellRendererComponents", new Object[] {columnIndex, description, components});
  }

  /** gets the editor components of the column's cells for the nodes and sends them to the client */
  protected void requestCellEditorComponents(int columnIndex, int[][] description)
  {
    ULCTableTreeColumn column = columnModel.getColumn(columnIndex);
    com.solvozo.base.application.tabletree.ITableTreeCellEditor editor = column.getCellEditor();
    if (editor == null)
    {
      return;
    }
    Object[] components = new Object[description.length];
    for (int pos = 0; pos < description.length; pos++)
    {
      Object node = getNode(description[pos]);
      components[pos] = editor.getTableTreeCellEditorComponent(this, getModel().getValueAt(node, column.getModelIndex()), node);
    }
    invokeUI("setCellEditorComponents", new Object[] {columnIndex, description, components});
  }

  /** renders the header cell of the column and sends the renderer component to the client */
  protected void requestHeaderRendererComponent(int columnIndex)
  {
    ULCTableTreeColumn column = columnModel.getColumn(columnIndex);
    ITableTreeCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
            : new com.solvozo.base.application.tabletree.DefaultTableTreeHeaderCellRenderer();
    Object component = renderer.getTableTreeCellRendererComponent(this, column.getHeaderValue(), false, false, false, true, null);
    invokeUI("setHeaderRendererComponent", new Object[] {columnIndex, component});
  }

  /** dispatches the requests of the client half of a table tree */
  public static class ULCTableTreeDispatcher extends ULCComponentDispatcher
  {
    private static final long serialVersionUID = 1L;

    public ULCTableTreeDispatcher(ULCTableTree tableTree)
    {
      super(tableTree);
    }

    public void requestCellRendererComponents(int columnIndex, int[][] description)
    {
      ((ULCTableTree) getComponent()).requestCellRendererComponents(columnIndex, description);
    }

    public void requestCellEditorComponents(int columnIndex, int[][] description)
    {
      ((ULCTableTree) getComponent()).requestCellEditorComponents(columnIndex, description);
    }

    public void requestHeaderRendererComponent(int columnIndex)
    {
      ((ULCTableTree) getComponent()).requestHeaderRendererComponent(columnIndex);
    }
  }

  @Override
  protected com.solvozo.base.server.IDispatcher createDispatcher()
  {
    return new ULCTableTreeDispatcher(this);
  }
}
