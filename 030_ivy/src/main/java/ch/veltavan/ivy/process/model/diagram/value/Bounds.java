/*
 * Immutable axis-aligned rectangle built from a top-left Position and a Size, with the right and
 * bottom edges derived as left plus width and top plus height. Both fields are final, and the
 * transforming methods (resize, grow, shift, moveTopLeftTo, moveCenterTo, union, combine) build
 * new Bounds instead of changing this one. The containment and intersection tests count the left
 * and top edges as inside and the right and bottom edges as outside. The line tests run the four
 * sides from getSides through Line.intersection. Center coordinates use integer division, so for
 * odd positive sizes the center rounds toward the top-left.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines a rectangular area: (x,y,width,height).
 */
public class Bounds
{
  /**
   * Shared zero-sized rectangle at (0,0).
   */
  public static final Bounds EMPTY = new Bounds(new Position(0, 0), new Size(0, 0));

  private final Position topLeft;
  private final Size size;

  /**
   * Only null is rejected here; the sign of the size is not checked, and contains and intersects
   * deal with negative dimensions themselves.
   */
  public Bounds(Position topLeft, Size size)
  {
    API.checkParameterNotNull(topLeft, "topLeft");
    API.checkParameterNotNull(size, "size");
    this.topLeft = topLeft;
    this.size = size;
  }

  /**
   * The four values become x, y, width and height, in that order, whatever the parameter names
   * say.
   */
  public Bounds(int topX, int leftY, int width, int height)
  {
    this(new Position(topX, leftY), new Size(width, height));
  }

  /**
   * Accepts any two opposite corners and normalizes them: (10,2) and (4,8) give x=4, y=2, width=6,
   * height=6.
   */
  public Bounds(Position point1, Position point2)
  {
    this(Math.min(point1.x, point2.x), Math.min(point1.y, point2.y), Math.abs(point1.x - point2.x),
            Math.abs(point1.y - point2.y));
  }

  public Position getTopLeft()
  {
    return topLeft;
  }

  public Position getTopCenter()
  {
    return new Position(getCenterX(), getTopY());
  }

  public Position getTopRight()
  {
    return new Position(getRightX(), getTopY());
  }

  public Position getCenterRight()
  {
    return new Position(getRightX(), getCenterY());
  }

  public Position getBottomRight()
  {
    return new Position(getRightX(), getBottomY());
  }

  public Position getBottomCenter()
  {
    return new Position(getCenterX(), getBottomY());
  }

  public Position getBottomLeft()
  {
    return new Position(getLeftX(), getBottomY());
  }

  public Position getCenterLeft()
  {
    return new Position(getLeftX(), getCenterY());
  }

  public Position getCenter()
  {
    return new Position(getCenterX(), getCenterY());
  }

  public Size getSize()
  {
    return size;
  }

  /**
   * Get a new Bounds representing this <code>Bounds</code> resized to the given
   * <code>newSize</code>.
   *
   * The center of the new resized <code>Bounds</code> lies at the same
   * position as the center of this unresized <code>Bounds</code>.
   *
   * @param newSize The <code>Size</code> the new <code>Bounds</code> should
   * have
   * @return A new <code>Bounds</code>; half of the size difference is
   * computed with integer division.
   */
  public Bounds resize(Size newSize)
  {
    API.checkParameterNotNull(newSize, "newSize");
    final int widthDelta = size.getWidth() - newSize.getWidth();
    final int heightDelta = size.getHeight() - newSize.getHeight();
    // Half of the size difference moves the top-left so the change is split between both sides:
    // 10x10 at (0,0) resized to 4x4 has delta 6 and becomes (3,3,4,4), keeping center 5; an odd
    // difference, 10 to 7, gives 3/2 = 1 and a center of 1+3 = 4 instead of 5.
    final Position newTopLeftPosition = new Position(getLeftX() + widthDelta / 2, getTopY() + heightDelta / 2);
    return new Bounds(newTopLeftPosition, newSize);
  }

  /**
   * Get a new Bounds representing this <code>Bounds</code> grown in both vertical and
   * horizontal directions.
   *
   * The center of the new resized <code>Bounds</code> lies at the same
   * position as the center of this <code>Bounds</code>.
   *
   * @param deltaX the delta to grow in x direction
   * @param deltaY the delta to grow in y direcion
   * @return A new <code>Bounds</code>.
   */
  public Bounds grow(int deltaX, int deltaY)
  {
    // The deltas are doubled before Size.resize because resize only moves the top-left by half of
    // the resulting size difference.
    return this.resize(this.getSize().resize(deltaX * 2, deltaY * 2));
  }

  public int getLeftX()
  {
    return topLeft.getX();
  }

  public int getCenterX()
  {
    // Left 3 and width 5 give 3 + 2 = 5.
    return getLeftX() + getWidth() / 2;
  }

  public int getRightX()
  {
    // This edge lies outside the rectangle for contains(Position): left 3 and width 4 give 7, and
    // x=7 is not contained.
    return topLeft.getX() + size.getWidth();
  }

  public int getTopY()
  {
    return topLeft.getY();
  }

  public int getCenterY()
  {
    return getTopY() + getHeight() / 2;
  }

  public int getBottomY()
  {
    return topLeft.getY() + size.getHeight();
  }

  public int getWidth()
  {
    return size.getWidth();
  }

  public int getHeight()
  {
    return size.getHeight();
  }

  public boolean isEmpty()
  {
    return size.isEmpty();
  }

  /**
   * Clockwise order top, right, bottom, left, each side ending where the next begins;
   * intersection(Line) scans them in this order.
   */
  public List<Line> getSides()
  {
    return List.of(
            new Line(getTopLeft(), getTopRight()),
            new Line(getTopRight(), getBottomRight()),
            new Line(getBottomRight(), getBottomLeft()),
            new Line(getBottomLeft(), getTopLeft()));
  }

  public Bounds shift(PositionDelta delta)
  {
    API.checkParameterNotNull(delta, "delta");
    // An empty delta returns this same instance rather than an equal copy.
    if (delta.isEmpty())
    {
      return this;
    }
    return new Bounds(topLeft.shift(delta), size);
  }

  public Bounds moveTopLeftTo(Position newTopLeft)
  {
    API.checkParameterNotNull(newTopLeft, "newTopLeft");
    return new Bounds(newTopLeft, size);
  }

  public Bounds moveCenterTo(Position newCenter)
  {
    API.checkParameterNotNull(newCenter, "newCenter");
    // Uses the integer-truncated center, so that truncated center is the point that lands on
    // newCenter.
    final PositionDelta delta = getCenter().deltaTo(newCenter);
    return shift(delta);
  }

  public boolean contains(Position pos)
  {
    API.checkParameterNotNull(pos, "pos");
    // Half-open test: (0,0,10,10) contains (0,0) but not (10,5), and a zero or negative width or
    // height contains no point because left is then never below right.
    if (pos.x >= getLeftX()
            && pos.x < getRightX()
            && pos.y >= getTopY()
            && pos.y < getBottomY())
    {
      return true;
    }
    return false;
  }

  public boolean contains(Bounds other)
  {
    API.checkParameterNotNull(other, "other");
    int w = this.getWidth();
    int h = this.getHeight();
    int W = other.getWidth();
    int H = other.getHeight();
    // OR-ing the four ints yields a negative value exactly when any of them has its sign bit set,
    // so one comparison checks all four.
    if ((w | h | W | H) < 0)
    {
      // At least one of the dimensions is negative
      return false;
    }
    int x = this.getLeftX();
    int y = this.getTopY();
    int X = other.getLeftX();
    int Y = other.getTopY();
    // The other rectangle may not start left of or above this one.
    if (X < x || Y < y)
    {
      return false;
    }
    // w and W now hold right-edge x values, which may wrap past Integer.MAX_VALUE to negative
    // numbers; the branches below detect that by comparing each edge with its own left.
    w += x;
    W += X;
    // With this (0,0,10,10), the other (2,2,5,5) has W = 7 and passes, while (2,2,9,5) has W = 11
    // > 10 and fails; a zero-width other fails whenever this right edge did not wrap.
    if (W <= X)
    {
      // X+W overflowed or W was zero
      if (w >= x || W > w)
      {
        return false;
      }
    }
    else
    {
      // X+W did not overflow and W was not zero
      if (w >= x && W > w)
      {
        return false;
      }
    }
    // The same wrap-aware test is repeated for the bottom edges.
    h += y;
    H += Y;
    if (H <= Y)
    {
      if (h >= y || H > h)
      {
        return false;
      }
    }
    else
    {
      if (h >= y && H > h)
      {
        return false;
      }
    }
    return true;
  }

  public boolean intersects(Bounds other)
  {
    API.checkParameterNotNull(other, "other");
    // Any non-positive width or height on either side gives false, so empty rectangles intersect
    // nothing.
    if (other.getWidth() <= 0
            || other.getHeight() <= 0
            || getWidth() <= 0
            || getHeight() <= 0)
    {
      return false;
    }
    int leftX = this.getLeftX();
    int topY = this.getTopY();
    int rightX = this.getRightX();
    int bottomY = this.getBottomY();
    int otherLeftX = other.getLeftX();
    int otherTopY = other.getTopY();
    int otherRightX = other.getRightX();
    int otherBottomY = other.getBottomY();
    // Each right or bottom edge must lie strictly beyond the other's left or top, and an edge
    // below its own left or top counts as a wrapped overflow; touching rectangles do not
    // intersect: (0,0,10,10) and (10,0,5,5) fail because rightX 10 is not greater than 10.
    if ((otherRightX < otherLeftX || otherRightX > leftX)
            && (otherBottomY < otherTopY || otherBottomY > topY)
            && (rightX < leftX || rightX > otherLeftX)
            && (bottomY < topY || bottomY > otherTopY))
    {
      return true;
    }
    return false;
  }

  public Position intersection(Line line)
  {
    API.checkParameterNotNull(line, "line");
    // Returns the hit on the first side in getSides order, not the one closest to the line's
    // start.
    for (Line side : getSides())
    {
      final Position result = side.intersection(line);
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

  public boolean intersects(Line line)
  {
    if (intersection(line) != null)
    {
      return true;
    }
    return false;
  }

  public boolean intersects(Waypoints waypoints)
  {
    API.checkParameterNotNull(waypoints, "waypoints");
    // True at the first segment crossing any side; a segment lying wholly inside the rectangle
    // touches no side and so does not count.
    for (Line line : waypoints.segmentLines())
    {
      if (intersects(line))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Add together two {@link Bounds}s to get the
   * smallest {@link Bounds} containing both original
   * Bounds
   *
   * @param b Bounds to add to this {@link Bounds}
   * @return a new {@link Bounds} fitting both inputs
   */
  public Bounds union(Bounds b)
  {
    // A null argument leaves this rectangle as the result.
    if (b == null)
    {
      return this;
    }

    // Widths and heights go into longs so that adding the left coordinate cannot wrap.
    long tx2 = size.getWidth(); // width
    long ty2 = size.getHeight(); // height

    long rx2 = b.getWidth(); // width
    long ry2 = b.getHeight(); // height
    int tx1 = topLeft.getX();
    int ty1 = topLeft.getY();
    tx2 += tx1;
    ty2 += ty1;
    int rx1 = b.topLeft.getX();
    int ry1 = b.topLeft.getY();
    rx2 += rx1;
    ry2 += ry1;
    // Takes the smaller left and top and the larger right and bottom: (0,0,10,10) and (5,5,10,10)
    // give left/top 0 and right/bottom 15, so (0,0,15,15).
    if (tx1 > rx1)
    {
      tx1 = rx1;
    }
    if (ty1 > ry1)
    {
      ty1 = ry1;
    }
    if (tx2 < rx2)
    {
      tx2 = rx2;
    }
    if (ty2 < ry2)
    {
      ty2 = ry2;
    }
    tx2 -= tx1;
    ty2 -= ty1;
    // clamp to the int range of Size
    if (tx2 > Integer.MAX_VALUE)
    {
      tx2 = Integer.MAX_VALUE;
    }
    if (ty2 > Integer.MAX_VALUE)
    {
      ty2 = Integer.MAX_VALUE;
    }
    return new Bounds(new Position(tx1, ty1), new Size((int) tx2, (int) ty2));
  }

  public Bounds combine(Bounds add)
  {
    // Smallest left/top and largest right/bottom, computed in int arithmetic; unlike union, the
    // argument is dereferenced at once, so null throws NullPointerException.
    final int x = Math.min(this.getTopLeft().x, add.getTopLeft().x);
    final int y = Math.min(this.getTopLeft().y, add.getTopLeft().y);
    final int x2 = Math.max(this.getBottomRight().x, add.getBottomRight().x);
    final int y2 = Math.max(this.getBottomRight().y, add.getBottomRight().y);
    return new Bounds(new Position(x, y), new Position(x2, y2));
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

    // Equal only for the same class with equal top-left and size; hashCode uses the same two
    // fields, which keeps the two consistent.
    Bounds other = (Bounds) obj;

    return new EqualsBuilder()
            .append(this.topLeft, other.topLeft)
            .append(this.size, other.size)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.topLeft)
            .append(this.size)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Produces for example "[x=3, y=4, width=10, height=5]".
    return new StringBuilder()
            .append("[x=")
            .append(topLeft.getX())
            .append(", y=")
            .append(topLeft.getY())
            .append(", width=")
            .append(size.getWidth())
            .append(", height=")
            .append(size.getHeight())
            .append("]")
            .toString();
  }

}
