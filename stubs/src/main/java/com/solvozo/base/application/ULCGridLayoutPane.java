// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that places its components in a grid of equal cells. */
public class ULCGridLayoutPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private int rows;
  private int columns;
  private int hgap;
  private int vgap;

  public ULCGridLayoutPane()
  {
    this(1, 0);
  }

  public ULCGridLayoutPane(int rows, int columns)
  {
    this(rows, columns, 0, 0);
  }

  public ULCGridLayoutPane(int rows, int columns, int hgap, int vgap)
  {
    this.rows = rows;
    this.columns = columns;
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public int getRows() { return rows; }
  public void setRows(int rows) { this.rows = rows; setStateUI("rows", rows); }
  public int getColumns() { return columns; }
  public void setColumns(int columns) { this.columns = columns; setStateUI("columns", columns); }
  public int getHgap() { return hgap; }
  public void setHgap(int hgap) { this.hgap = hgap; setStateUI("hgap", hgap); }
  public int getVgap() { return vgap; }
  public void setVgap(int vgap) { this.vgap = vgap; setStateUI("vgap", vgap); }
}
