// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.io.Serializable;

/** A location, immutable. */
public class Point implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int x;
  private final int y;

  public Point(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Point other && other.x == x && other.y == y;
  }

  @Override
  public int hashCode()
  {
    return 31 * x + y;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[x=" + x + ",y=" + y + "]";
  }
}
