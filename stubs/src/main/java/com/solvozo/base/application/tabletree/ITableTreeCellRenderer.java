// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;

/** Gives the component that renders a cell of a table tree column. */
public interface ITableTreeCellRenderer
{
  IRendererComponent getTableTreeCellRendererComponent(ULCTableTree tableTree, Object value, boolean isSelected,
          boolean hasFocus, boolean expanded, boolean leaf, Object node);
}
