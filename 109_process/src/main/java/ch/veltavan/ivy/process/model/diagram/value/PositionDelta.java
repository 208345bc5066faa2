/*
 * Immutable integer 2D offset for diagram geometry. Each arithmetic method returns a new instance
 * and leaves this one unchanged. The determinant, dot product and gradient methods supply the line
 * intersection, distance and parallel-offset calculations.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import static ch.veltavan.api.API.checkParameterNotNull;
import static java.lang.Math.sqrt;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PositionDelta
{
  public static final PositionDelta NO_DELTA = new PositionDelta(0, 0);

  public final int dx;
  public final int dy;

  public PositionDelta(int dx, int dy)
  {
    this.dx = dx;
    this.dy = dy;
  }

  public static PositionDelta centerToTopLeft(Size size)
  {
    checkParameterNotNull(size, "size");
    // Integer division truncates toward zero, so a width of 5 gives dx = -2.
    return new PositionDelta(-size.getWidth() / 2, -size.getHeight() / 2);
  }

  public static PositionDelta topLeftToCenter(Size size)
  {
    checkParameterNotNull(size, "size");
    // Negates the top-left offset, so a width of 5 gives +2 and odd sizes lose the same half pixel
    // in both directions.
    return centerToTopLeft(size).rotate180Degrees();
  }

  public int getX()
  {
    return this.dx;
  }

  public int getY()
  {
    return this.dy;
  }

  public boolean isEmpty()
  {
    if (dx == 0 && dy == 0)
    {
      return true;
    }
    return false;
  }

  public Position shiftFromOrigin()
  {
    return new Position(dx, dy);
  }

  public PositionDelta scale(double ratio)
  {
    // The int cast truncates toward zero: ratio 0.5 turns dx 3 into 1 and dx -3 into -1.
    return new PositionDelta((int) (ratio * dx), (int) (ratio * dy));
  }

  public PositionDelta length(int length)
  {
    // The resulting length only approximates the target because scale truncates each component;
    // (3,4) scaled to length 10 gives (6,8).
    return scale((double) length / length());
  }

  public double length()
  {
    return sqrt(lengthSquare());
  }

  public long lengthSquare()
  {
    return dx * dx + dy * dy;
  }

  public PositionDelta add(PositionDelta summand)
  {
    checkParameterNotNull(summand, "summand");
    return new PositionDelta(dx + summand.dx, dy + summand.dy);
  }

  public PositionDelta minus(PositionDelta minuend)
  {
    checkParameterNotNull(minuend, "minuend");
    return new PositionDelta(dx - minuend.dx, dy - minuend.dy);
  }

  public long determinant(PositionDelta other)
  {
    checkParameterNotNull(other, "other");
    // This is the 2D cross product. (1,0) against (0,1) gives 1, the reverse order gives -1, and
    // parallel deltas give 0.
    return dx * other.dy - dy * other.dx;
  }

  public long dot(PositionDelta other)
  {
    checkParameterNotNull(other, "other");
    return dx * other.dx + dy * other.dy;
  }

  public PositionDelta rotate(PositionDelta p1, PositionDelta p2)
  {
    checkParameterNotNull(p1, "p1");
    checkParameterNotNull(p2, "p2");
    // d is the product of both lengths, so cos and sin describe the angle from p1 to p2. For p1
    // (1,0) and p2 (0,1), cos is 0 and sin is 1, so (2,3) becomes (-3,2).
    double d = sqrt(p2.lengthSquare() * p1.lengthSquare());
    double cos = p1.dot(p2) / d;
    double sin = p1.determinant(p2) / d;
    return new PositionDelta(
            (int) Math.round(cos * dx - sin * dy),
            (int) Math.round(sin * dx + cos * dy));
  }

  public PositionDelta rotate90Degrees()
  {
    // Swaps the components and negates the new x, so (1,0) becomes (0,1).
    return new PositionDelta(-dy, dx);
  }

  public PositionDelta rotate180Degrees()
  {
    return new PositionDelta(-dx, -dy);
  }

  /**
   * 
   * @return If dx is zero (division by zero), MAX_VALUE is returned,
   *          or MIN_VALUE if dy is negative.
   *         Otherwise the real gradient value is returned.
   */
  public double gradient()
  {
    // A delta with both components zero also takes this branch and returns MAX_VALUE.
    if (dx == 0)
    {
      if (dy < 0)
      {
        return Double.MIN_VALUE;
      }
      return Double.MAX_VALUE;
    }
    return (double) dy / dx;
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
    PositionDelta other = (PositionDelta) obj;
    return new EqualsBuilder()
            .append(dx, other.dx)
            .append(dy, other.dy)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two fields that equals compares, so equal deltas get equal hash codes.
    return new HashCodeBuilder(3, 71)
            .append(dx)
            .append(dy)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "[dx=" + dx + ", dy=" + dy + "]";
  }
}
