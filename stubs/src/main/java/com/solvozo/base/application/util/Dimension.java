// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.io.Serializable;

/** A width and a height, immutable. */
public class Dimension implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final int width;
  private final int height;

  public Dimension(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Dimension other && other.width == width && other.height == height;
  }

  @Override
  public int hashCode()
  {
    return 31 * width + height;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[width=" + width + ",height=" + height + "]";
  }
}
