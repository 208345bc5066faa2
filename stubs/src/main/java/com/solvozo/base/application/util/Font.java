// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.util;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

/** A font: family name, style (PLAIN, BOLD, ITALIC combined) and size; immutable. */
public class Font implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final int PLAIN = 0;
  public static final int BOLD = 1;
  public static final int ITALIC = 2;

  private final String name;
  private final int style;
  private final float size;
  private final AffineTransform transform;

  public Font(String name, int style, int size)
  {
    this(name, style, (float) size, null);
  }

  public Font(String name, int style, int size, AffineTransform transform)
  {
    this(name, style, (float) size, transform);
  }

  private Font(String name, int style, float size, AffineTransform transform)
  {
    this.name = name == null ? "Default" : name;
    this.style = (style & ~(BOLD | ITALIC)) == 0 ? style : PLAIN;
    this.size = size;
    this.transform = transform == null ? null : new AffineTransform(transform);
  }

  public String getName()
  {
    return name;
  }

  public String getFamily()
  {
    return name;
  }

  public int getStyle()
  {
    return style;
  }

  public int getSize()
  {
    return (int) (size + 0.5f);
  }

  public float getSize2D()
  {
    return size;
  }

  /** the transform of the font; the identity if none was given */
  public AffineTransform getAffineTransform()
  {
    return transform == null ? new AffineTransform() : new AffineTransform(transform);
  }

  public Font deriveFont(float newSize)
  {
    return new Font(name, style, newSize, transform);
  }

  public Font deriveFont(int newStyle)
  {
    return new Font(name, newStyle, size, transform);
  }

  public Font deriveFont(int newStyle, float newSize)
  {
    return new Font(name, newStyle, newSize, transform);
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Font other && other.name.equals(name) && other.style == style && other.size == size
            && java.util.Objects.equals(other.transform, transform);
  }

  @Override
  public int hashCode()
  {
    return name.hashCode() ^ style ^ Float.floatToIntBits(size);
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[name=" + name + ",style=" + style + ",size=" + getSize() + "]";
  }
}
