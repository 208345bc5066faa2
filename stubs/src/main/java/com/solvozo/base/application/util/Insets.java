// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.io.Serializable;

/** The borders of a container, immutable. */
public class Insets implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int top;
  private final int left;
  private final int bottom;
  private final int right;

  public Insets(int top, int left, int bottom, int right)
  {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  public int getTop()
  {
    return top;
  }

  public int getLeft()
  {
    return left;
  }

  public int getBottom()
  {
    return bottom;
  }

  public int getRight()
  {
    return right;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Insets other && other.top == top && other.left == left && other.bottom == bottom
            && other.right == right;
  }

  @Override
  public int hashCode()
  {
    return ((top * 31 + left) * 31 + bottom) * 31 + right;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
  }
}
