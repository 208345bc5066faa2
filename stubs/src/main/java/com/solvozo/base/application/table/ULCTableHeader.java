// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.table;

import com.solvozo.base.application.ULCComponent;

/** The header of a table: its default renderer; it can be asked to repaint. */
public class ULCTableHeader extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private ITableCellRenderer defaultRenderer = new DefaultTableHeaderCellRenderer();

  public ITableCellRenderer getDefaultRenderer() { return defaultRenderer; }

  /** asks the client to paint the header again (e.g. after header values changed) */
  public void repaint()
  {
    invokeUI("repaint");
  }
}
