// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

/** A node of a tree that knows its parent and children. */
public interface ITreeNode
{
  ITreeNode getParent();

  ITreeNode getChildAt(int index);

  int getChildCount();

  int getIndex(ITreeNode node);

  boolean isLeaf();
}
