// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.AbstractColumn;

/** A column of a table tree: the model column it shows, widths, header value, renderers and editor. */
public class ULCTableTreeColumn extends AbstractColumn
{
  private static final long serialVersionUID = 1L;

  private int modelIndex;
  private int width = 75;
  private int minWidth = 15;
  private int maxWidth = Integer.MAX_VALUE;
  private Object headerValue;
  private ITableTreeCellRenderer cellRenderer;
  private ITableTreeCellRenderer headerRenderer;
  private ITableTreeCellEditor cellEditor;

  public ULCTableTreeColumn()
  {
    this(0);
  }

  public ULCTableTreeColumn(int modelIndex)
  {
    this(modelIndex, 75, null, null);
  }

  public ULCTableTreeColumn(int modelIndex, int width)
  {
    this(modelIndex, width, null, null);
  }

  public ULCTableTreeColumn(int modelIndex, int width, ITableTreeCellRenderer cellRenderer,
          ITableTreeCellEditor cellEditor)
  {
    this.modelIndex = modelIndex;
    this.width = width;
    this.cellRenderer = cellRenderer;
    this.cellEditor = cellEditor;
  }

  public int getModelIndex() { return modelIndex; }
  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = Math.max(minWidth, Math.min(maxWidth, width)); setStateUI("width", this.width); }
  public void setPreferredWidth(int width) { setWidth(width); }
  public int getMinWidth() { return minWidth; }
  public void setMinWidth(int minWidth) { this.minWidth = minWidth; setStateUI("minWidth", minWidth); }
  public int getMaxWidth() { return maxWidth; }
  public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; setStateUI("maxWidth", maxWidth); }
  public void setHeaderValue(Object headerValue) { this.headerValue = headerValue; setStateUI("headerValue", headerValue); }
  public Object getHeaderValue() { return headerValue; }
  public ITableTreeCellRenderer getCellRenderer() { return cellRenderer; }
  public void setCellRenderer(ITableTreeCellRenderer renderer) { cellRenderer = renderer; }
  public ITableTreeCellRenderer getHeaderRenderer() { return headerRenderer; }
  public void setHeaderRenderer(ITableTreeCellRenderer renderer) { headerRenderer = renderer; }
  public ITableTreeCellEditor getCellEditor() { return cellEditor; }
  public void setCellEditor(ITableTreeCellEditor editor) { cellEditor = editor; }
}
