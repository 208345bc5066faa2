// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.tree;

import java.io.Serializable;
import java.util.Arrays;

/** The nodes from the root to a node of a tree; immutable. */
public class TreePath implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Object[] path;

  public TreePath(Object[] path)
  {
    if (path == null)
    {
      throw new IllegalArgumentException("path must not be null");
    }
    this.path = path.clone();
  }

  public TreePath(Object singlePath)
  {
    this(new Object[] {singlePath});
  }

  public Object[] getPath()
  {
    return path.clone();
  }

  public int getPathCount()
  {
    return path.length;
  }

  public Object getPathComponent(int index)
  {
    return path[index];
  }

  /** the node the path leads to, null for an empty path */
  public Object getLastPathComponent()
  {
    return path.length == 0 ? null : path[path.length - 1];
  }

  /** the path without its last node, null if it has only one */
  /** the path of the child below the last node of this path */
  public TreePath pathByAddingChild(Object child)
  {
    Object[] path = java.util.Arrays.copyOf(getPath(), getPathCount() + 1);
    path[path.length - 1] = child;
    return new TreePath(path);
  }

  public TreePath getParentPath()
  {
    return path.length <= 1 ? null : new TreePath(Arrays.copyOf(path, path.length - 1));
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof TreePath other && Arrays.equals(other.path, path);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(path);
  }

  @Override
  public String toString()
  {
    return Arrays.toString(path);
  }
}
