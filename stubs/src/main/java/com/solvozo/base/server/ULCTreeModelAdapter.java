// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import com.solvozo.base.application.ULCProxy;
import com.solvozo.base.application.tree.DefaultMutableTreeNode;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.tree.ITreeModelListener;
import com.solvozo.base.application.tree.TreePath;

/**
 * Serves the nodes of a tree model to the client. A node is described by the child indices of the path from the
 * root to it (the root: an empty array).
 */
public class ULCTreeModelAdapter extends ULCProxy implements ITreeModelListener
{
  private static final long serialVersionUID = 1L;

  private final ITreeModel model;

  public ULCTreeModelAdapter(ITreeModel model)
  {
    this.model = model;
    model.addTreeModelListener(this);
  }

  public ITreeModel getTreeModel()
  {
    return model;
  }

  /** the node of the description */
  protected Object getNode(int[] description)
  {
    Object node = model.getRoot();
    for (int index : description)
    {
      node = model.getChild(node, index);
    }
    return node;
  }

  /** the description of the node at the end of the path */
  protected int[] getDescription(TreePath path)
  {
    int[] description = new int[path.getPathCount() - 1];
    for (int pos = 1; pos < path.getPathCount(); pos++)
    {
      description[pos - 1] = model.getIndexOfChild(path.getPathComponent(pos - 1), path.getPathComponent(pos));
    }
    return description;
  }

  @Override
  public void treeNodesInserted(TreePath parentPath, int[] childIndices, Object[] children)
  {
    invokeUI("nodesInserted", new Object[] {getDescription(parentPath), childIndices});
  }

  @Override
  public void treeNodesRemoved(TreePath parentPath, int[] childIndices, Object[] children)
  {
    invokeUI("nodesRemoved", new Object[] {getDescription(parentPath), childIndices});
  }

  @Override
  public void treeNodesChanged(TreePath parentPath, int[] childIndices, Object[] children)
  {
    invokeUI("nodesChanged", new Object[] {getDescription(parentPath), childIndices});
  }

  @Override
  public void treeStructureChanged(TreePath path)
  {
    invokeUI("structureChanged", new Object[] {getDescription(path)});
  }

  /** the client needs the nodes */
  protected void requestData(int[][] nodeDescriptions)
  {
    Object[] values = new Object[nodeDescriptions.length];
    for (int pos = 0; pos < values.length; pos++)
    {
      values[pos] = getNode(nodeDescriptions[pos]);
    }
    invokeUI("setData", new Object[] {nodeDescriptions, values});
  }

  /** the client needs the child counts (-1 for leaves) of the nodes */
  protected void requestStructure(int[][] nodeDescriptions)
  {
    int[] childCounts = new int[nodeDescriptions.length];
    for (int pos = 0; pos < childCounts.length; pos++)
    {
      Object node = getNode(nodeDescriptions[pos]);
      childCounts[pos] = model.isLeaf(node) ? -1 : model.getChildCount(node);
    }
    invokeUI("setStructure", new Object[] {nodeDescriptions, childCounts});
  }

  /** the user edited the nodes; only nodes that hold a user object can take the value */
  protected void updateCellValues(int[][] nodeDescriptions, Object[] values)
  {
    for (int pos = 0; pos < values.length; pos++)
    {
      Object node = getNode(nodeDescriptions[pos]);
      if (!(node instanceof DefaultMutableTreeNode mutable))
      {
        throw new UnsupportedOperationException("The node " + node + " cannot take a value");
      }
      mutable.setUserObject(values[pos]);
    }
  }
}
