// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of tree models: keeps the listeners and tells them the changes. */
public abstract class AbstractTreeModel implements ITreeModel, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<ITreeModelListener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addTreeModelListener(ITreeModelListener listener)
  {
    listeners.add(listener);
  }

  private Object[] childrenAt(TreePath parentPath, int[] childIndices)
  {
    Object[] children = new Object[childIndices == null ? 0 : childIndices.length];
    for (int pos = 0; pos < children.length; pos++)
    {
      children[pos] = getChild(parentPath.getLastPathComponent(), childIndices[pos]);
    }
    return children;
  }

  public void nodesWereInserted(TreePath parentPath, int[] childIndices)
  {
    Object[] children = childrenAt(parentPath, childIndices);
    for (ITreeModelListener listener : listeners)
    {
      listener.treeNodesInserted(parentPath, childIndices, children);
    }
  }

  /** @param removedChildren the children that were at the indices */
  public void nodesWereRemoved(TreePath parentPath, int[] childIndices, Object[] removedChildren)
  {
    for (ITreeModelListener listener : listeners)
    {
      listener.treeNodesRemoved(parentPath, childIndices, removedChildren);
    }
  }

  public void nodesChanged(TreePath parentPath, int[] childIndices)
  {
    Object[] children = childrenAt(parentPath, childIndices);
    for (ITreeModelListener listener : listeners)
    {
      listener.treeNodesChanged(parentPath, childIndices, children);
    }
  }

  /** the node of the path changed (not its children) */
  public void nodeChanged(TreePath path)
  {
    TreePath parentPath = path.getParentPath();
    if (parentPath == null)
    {
      for (ITreeModelListener listener : listeners)
      {
        listener.treeNodesChanged(path, null, null);
      }
      return;
    }
    int index = getIndexOfChild(parentPath.getLastPathComponent(), path.getLastPathComponent());
    nodesChanged(parentPath, new int[] {index});
  }

  /** the subtree below the node of the path changed completely */
  public void nodeStructureChanged(TreePath path)
  {
    for (ITreeModelListener listener : listeners)
    {
      listener.treeStructureChanged(path);
    }
  }
}
