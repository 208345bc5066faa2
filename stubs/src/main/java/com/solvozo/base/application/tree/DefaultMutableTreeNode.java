// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A tree node with a user object and children that can be added and removed. */
public class DefaultMutableTreeNode implements ITreeNode, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<DefaultMutableTreeNode> children = new ArrayList<>();
  private DefaultMutableTreeNode parent;
  private Object userObject;
  private final boolean allowsChildren;

  public DefaultMutableTreeNode()
  {
    this(null, true);
  }

  public DefaultMutableTreeNode(Object userObject)
  {
    this(userObject, true);
  }

  public DefaultMutableTreeNode(Object userObject, boolean allowsChildren)
  {
    this.userObject = userObject;
    this.allowsChildren = allowsChildren;
  }

  public void setUserObject(Object userObject)
  {
    this.userObject = userObject;
  }

  public void add(DefaultMutableTreeNode child)
  {
    insert(child, children.size());
  }

  public void insert(DefaultMutableTreeNode child, int index)
  {
    if (!allowsChildren)
    {
      throw new IllegalStateException("node does not allow children");
    }
    if (child.parent != null)
    {
      child.parent.remove(child);
    }
    child.parent = this;
    children.add(index, child);
  }

  public void remove(DefaultMutableTreeNode child)
  {
    if (children.remove(child))
    {
      child.parent = null;
    }
  }

  @Override
  public DefaultMutableTreeNode getParent()
  {
    return parent;
  }

  @Override
  public DefaultMutableTreeNode getChildAt(int index)
  {
    return children.get(index);
  }

  @Override
  public int getChildCount()
  {
    return children.size();
  }

  @Override
  public int getIndex(ITreeNode node)
  {
    return children.indexOf(node);
  }

  @Override
  public boolean isLeaf()
  {
    return children.isEmpty();
  }

  @Override
  public String toString()
  {
    return userObject == null ? "" : userObject.toString();
  }
}
