// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.AbstractColumn;

/** A column of a table: the model column it shows, its widths, header value, renderers and editor. */
public class ULCTableColumn extends AbstractColumn
{
  private static final long serialVersionUID = 1L;

  private int modelIndex;
  private int width = 75;
  private int minWidth = 15;
  private int maxWidth = Integer.MAX_VALUE;
  private Object headerValue;
  private Object identifier;
  private boolean resizable = true;
  private ITableCellRenderer cellRenderer;
  private ITableCellRenderer headerRenderer;
  private ITableCellEditor cellEditor;

  public ULCTableColumn()
  {
    this(0);
  }

  public ULCTableColumn(int modelIndex)
  {
    this(modelIndex, 75, null, null);
  }

  public ULCTableColumn(int modelIndex, int width)
  {
    this(modelIndex, width, null, null);
  }

  public ULCTableColumn(int modelIndex, int width, ITableCellRenderer cellRenderer, ITableCellEditor cellEditor)
  {
    this.modelIndex = modelIndex;
    this.width = width;
    this.cellRenderer = cellRenderer;
    this.cellEditor = cellEditor;
  }

  public int getModelIndex() { return modelIndex; }
  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = Math.max(minWidth, Math.min(maxWidth, width)); setStateUI("width", this.width); }
  /**
   * This stub keeps no separate preferred width: it sets the width itself, clamped to the minimum
   * and maximum, whereas the toolkit's column keeps a preferred width apart from the width.
   */
  public void setPreferredWidth(int width) { setWidth(width); }
  public int getMinWidth() { return minWidth; }
  public void setMinWidth(int minWidth) { this.minWidth = minWidth; setStateUI("minWidth", minWidth); }
  public int getMaxWidth() { return maxWidth; }
  public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; setStateUI("maxWidth", maxWidth); }
  public void setHeaderValue(Object headerValue) { this.headerValue = headerValue; setStateUI("headerValue", headerValue); }
  public Object getHeaderValue() { return headerValue; }
  public Object getIdentifier() { return identifier != null ? identifier : headerValue; }
  public void setIdentifier(Object identifier) { this.identifier = identifier; }
  public boolean isResizable() { return resizable; }
  public void setResizable(boolean resizable) { this.resizable = resizable; setStateUI("resizable", resizable); }
  public ITableCellRenderer getCellRenderer() { return cellRenderer; }
  public void setCellRenderer(ITableCellRenderer renderer) { cellRenderer = renderer; }
  public ITableCellRenderer getHeaderRenderer() { return headerRenderer; }
  public void setHeaderRenderer(ITableCellRenderer renderer) { headerRenderer = renderer; }
  public ITableCellEditor getCellEditor() { return cellEditor; }
  public void setCellEditor(ITableCellEditor editor) { cellEditor = editor; }
}
