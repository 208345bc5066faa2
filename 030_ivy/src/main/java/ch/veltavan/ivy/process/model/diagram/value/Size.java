package ch.veltavan.ivy.process.model.diagram.value;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable integer dimension (width, height) of a diagram shape.
 */
public class Size
{
  public static final Size EMPTY = new Size(0, 0);

  public final int width;
  public final int height;

  public Size(int width, int height)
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

  /**
   * @return true if the width or the height is zero or less, so the size covers no area
   */
  public boolean isEmpty()
  {
    return width <= 0 || height <= 0;
  }

  /**
   * @param deltaWidth added to the width
   * @param deltaHeight added to the height
   * @return a new size
   */
  public Size resize(int deltaWidth, int deltaHeight)
  {
    return new Size(width + deltaWidth, height + deltaHeight);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Size other = (Size) obj;
    return new EqualsBuilder()
            .append(width, other.width)
            .append(height, other.height)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(11, 41)
            .append(width)
            .append(height)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "[width=" + width + ", height=" + height + "]";
  }
}
