// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTree;

/** Gives the component that renders a node of a tree. */
public interface ITreeCellRenderer
{
  IRendererComponent getTreeCellRendererComponent(ULCTree tree, Object value, boolean selected, boolean expanded,
          boolean leaf, boolean hasFocus);
}
