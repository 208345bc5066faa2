// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.tabletree;

import java.awt.Component;

/** Renders the cells of a table tree. */
public interface TableTreeCellRenderer
{
  Component getTableTreeCellRendererComponent(JTableTree tableTree, Object value, boolean selected, boolean hasFocus,
          boolean expanded, boolean leaf, Object node, int row, int column);
}
