// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A text area: several lines of text, optionally wrapped at word boundaries. */
public class ULCTextArea extends ULCTextComponent
{
  private static final long serialVersionUID = 1L;

  private int rows;
  private int columns;
  private boolean lineWrap;
  private boolean wrapStyleWord;

  public ULCTextArea()
  {
  }

  public ULCTextArea(String text)
  {
    super(text);
  }

  public ULCTextArea(int rows, int columns)
  {
    this(null, rows, columns);
  }

  public ULCTextArea(String text, int rows, int columns)
  {
    super(text);
    this.rows = rows;
    this.columns = columns;
  }

  public int getRows() { return rows; }
  public void setRows(int rows) { int old = this.rows; this.rows = rows; setStateUI("rows", old, rows); }
  public int getColumns() { return columns; }
  public void setColumns(int columns) { int old = this.columns; this.columns = columns; setStateUI("columns", old, columns); }
  public void setLineWrap(boolean wrap) { boolean old = lineWrap; lineWrap = wrap; setStateUI("lineWrap", old, wrap); }
  public void setWrapStyleWord(boolean word) { boolean old = wrapStyleWord; wrapStyleWord = word; setStateUI("wrapStyleWord", old, word); }
}
