// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import java.util.EventListener;

/** Listener for changes of a tree model; each call gets the path of the parent of the changed nodes. */
public interface ITreeModelListener extends EventListener
{
  void treeNodesInserted(TreePath parentPath, int[] childIndices, Object[] children);

  void treeNodesRemoved(TreePath parentPath, int[] childIndices, Object[] children);

  void treeNodesChanged(TreePath parentPath, int[] childIndices, Object[] children);

  void treeStructureChanged(TreePath path);
}
