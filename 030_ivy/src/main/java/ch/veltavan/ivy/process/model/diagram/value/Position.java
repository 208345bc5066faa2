/*
 * Immutable integer point of a diagram. Every shift and move returns a new Position and leaves
 * this one unchanged, so instances such as ORIGIN can be shared freely. deltaTo and
 * deltaFromOrigin turn points into PositionDelta values, and shift applies such a delta back.
 * Equality and hashing depend only on x and y.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import static ch.veltavan.api.API.checkParameterNotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable integer point (x,y) of a diagram.
 */
public class Position
{
  public static final Position ORIGIN = new Position(0, 0);

  public final int x;
  public final int y;

  public Position(int x, int y)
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

  /**
   * The delta is required and is checked before use. The coordinates are added with Java int
   * arithmetic, which wraps around on overflow.
   */
  public Position shift(PositionDelta delta)
  {
    checkParameterNotNull(delta, "delta");
    return new Position(x + delta.dx, y + delta.dy);
  }

  public Position shift(int dx, int dy)
  {
    return new Position(x + dx, y + dy);
  }

  public Position shiftX(int dx)
  {
    return new Position(x + dx, y);
  }

  public Position shiftY(int dy)
  {
    return new Position(x, y + dy);
  }

  public Position moveToX(int newX)
  {
    return new Position(newX, y);
  }

  public Position moveToY(int newY)
  {
    return new Position(x, newY);
  }

  /**
   * @param target the end of the delta
   * @return the delta that shifts this position to the target
   */
  public PositionDelta deltaTo(Position target)
  {
    checkParameterNotNull(target, "target");
    // Computed as target minus this: from (2,3) to (5,1) gives (3,-2), and shifting (2,3) by that
    // delta leads back to (5,1).
    return new PositionDelta(target.x - x, target.y - y);
  }

  /**
   * @return the delta from the {@link #ORIGIN} to this position
   */
  public PositionDelta deltaFromOrigin()
  {
    return new PositionDelta(x, y);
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
    // Requires an exact class match, so an instance of a subclass never equals a plain Position.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Position other = (Position) obj;
    return new EqualsBuilder()
            .append(x, other.x)
            .append(y, other.y)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder(7, 37)
            .append(x)
            .append(y)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return "[x=" + x + ", y=" + y + "]";
  }
}
