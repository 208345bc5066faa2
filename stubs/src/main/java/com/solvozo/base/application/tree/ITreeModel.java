// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

/** Data of a tree: a root node and the children of each node. */
public interface ITreeModel
{
  Object getRoot();

  Object getChild(Object parent, int index);

  int getChildCount(Object parent);

  int getIndexOfChild(Object parent, Object child);

  boolean isLeaf(Object node);

  void addTreeModelListener(ITreeModelListener listener);
}
