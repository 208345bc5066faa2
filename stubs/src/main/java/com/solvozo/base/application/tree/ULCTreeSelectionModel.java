// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import com.solvozo.base.application.ULCTree;

/** The selection of a tree, read from the tree's selected paths. */
public class ULCTreeSelectionModel
{
  private final ULCTree tree;

  public ULCTreeSelectionModel(ULCTree tree)
  {
    this.tree = tree;
  }

  public boolean isSelectionEmpty()
  {
    return tree.getSelectionCount() == 0;
  }
}
