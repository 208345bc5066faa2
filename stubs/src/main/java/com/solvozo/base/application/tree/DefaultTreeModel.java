// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

/** A tree model over {@link ITreeNode}s. */
public class DefaultTreeModel extends AbstractTreeModel
{
  private static final long serialVersionUID = 1L;

  private ITreeNode root;

  public DefaultTreeModel(ITreeNode root)
  {
    this.root = root;
  }

  @Override
  public Object getRoot()
  {
    return root;
  }

  public void setRoot(ITreeNode root)
  {
    this.root = root;
    nodeStructureChanged(new TreePath(root));
  }

  @Override
  public Object getChild(Object parent, int index)
  {
    return ((ITreeNode) parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent)
  {
    return ((ITreeNode) parent).getChildCount();
  }

  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    return ((ITreeNode) parent).getIndex((ITreeNode) child);
  }

  @Override
  public boolean isLeaf(Object node)
  {
    return ((ITreeNode) node).isLeaf();
  }
}
