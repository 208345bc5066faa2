// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tabletree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solvozo.base.application.tree.ITreeNode;

/** A table tree node with one value per column and children that can be added and removed. */
public class DefaultMutableTableTreeNode implements ITreeNode, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<DefaultMutableTableTreeNode> children = new ArrayList<>();
  private DefaultMutableTableTreeNode parent;
  private Object[] values;
  private final boolean allowsChildren;

  public DefaultMutableTableTreeNode(Object[] values)
  {
    this(values, true);
  }

  public DefaultMutableTableTreeNode(Object[] values, boolean allowsChildren)
  {
    this.values = values == null ? new Object[0] : values.clone();
    this.allowsChildren = allowsChildren;
  }

  public Object getValueAt(int column)
  {
    return column < values.length ? values[column] : null;
  }

  public void setValueAt(Object value, int column)
  {
    if (column >= values.length)
    {
      values = java.util.Arrays.copyOf(values, column + 1);
    }
    values[column] = value;
  }

  public void add(DefaultMutableTableTreeNode child)
  {
    insert(child, children.size());
  }

  public void insert(DefaultMutableTableTreeNode child, int index)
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

  public void remove(DefaultMutableTableTreeNode child)
  {
    if (children.remove(child))
    {
      child.parent = null;
    }
  }

  @Override
  public DefaultMutableTableTreeNode getParent()
  {
    return parent;
  }

  @Override
  public DefaultMutableTableTreeNode getChildAt(int index)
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
    return values.length == 0 || values[0] == null ? "" : values[0].toString();
  }
}
