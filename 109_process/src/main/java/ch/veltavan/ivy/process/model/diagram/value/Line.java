package ch.veltavan.ivy.process.model.diagram.value;

import static ch.veltavan.api.API.checkParameterNotNull;
import static ch.veltavan.api.API.checkParameterRange;
import static java.lang.Math.abs;
import static java.lang.Math.min;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Immutable segment from start (A) to end (B); both ends are non-null. Direction counts for
 * equals, so Line(a, b) and Line(b, a) differ.
 */
public class Line
{
  private final Position start;
  private final Position end;

  public Line(Position start, Position end)
  {
    checkParameterNotNull(start, "a");
    checkParameterNotNull(end, "b");
    this.start = start;
    this.end = end;
  }

  /**
   * <ul>
   * <li>If both lines are intersecting in a single point, this point is returned</li>
   * <li>If the lines are collinear and overlap, an end point of the overlapping piece is returned</li>
   * <li>If the lines have no intersection or are parallel, <code>null</code> is returned</li>
   * </ul>
   * 
   * @param otherLine the line to intersect with
   * @return the intersection point or <code>null</code>
   */
  public Position intersection(Line otherLine)
  {
    checkParameterNotNull(otherLine, "otherLine");
    PositionDelta ab = deltaFromAtoB();
    PositionDelta cd = otherLine.deltaFromAtoB();
    // ad runs from A to the other line's end D. det1 / detN is then the parameter t along AB, and
    // det2 / detN is the parameter from D back towards C. The two lines cross only if both lie in
    // [0, 1].
    PositionDelta ad = getA().deltaTo(otherLine.getB());
    long detN = ab.determinant(cd);
    if (detN != 0)
    {
      long det1 = ad.determinant(cd);
      // Rejects t < 0 (signs differ) and t > 1. compareSign returns 0 when det1 is 0, so touching
      // exactly at A still counts.
      if (compareSign(detN, det1) == -1 || Math.abs(det1) > Math.abs(detN))
        return null;
      long det2 = ab.determinant(ad);
      if (compareSign(detN, det2) == -1 || Math.abs(det2) > Math.abs(detN))
        return null;
      // Point A + t * ab, rounded to whole pixels. Example: A = (0,0), ab = (10,0), t = 0.5 gives
      // (5,0).
      return new Position(
              start.x + Math.round((float) det1 * ab.dx / detN),
              start.y + Math.round((float) det1 * ab.dy / detN));
    }
    // lines are parallel
    if (ab.determinant(ad) != 0)
      return null;

    // lines are collinear
    if (between(otherLine.end, start, otherLine.start))
      return start;
    if (between(start, otherLine.start, end))
      return otherLine.start;
    if (between(start, otherLine.end, end))
      return otherLine.end;
    if (between(otherLine.end, end, otherLine.start))
      return end;

    // Collinear but disjoint.
    return null;
  }

  public boolean intersects(Line otherLine)
  {
    if (intersection(otherLine) == null)
      return false;
    return true;
  }

  public Position getA()
  {
    return start;
  }

  public Position getB()
  {
    return end;
  }

  public double length()
  {
    PositionDelta delta = deltaFromAtoB();
    return Math.sqrt(delta.dx * delta.dx + delta.dy * delta.dy);
  }

  public double distanceTo(Bounds bounds)
  {
    checkParameterNotNull(bounds, "bounds");
    // A line with both ends outside the bounds still gives 0 if it crosses a side, because
    // distanceTo(Line) returns 0 on intersection.
    if (bounds.contains(start) || bounds.contains(end))
    {
      return 0;
    }
    double result = Double.MAX_VALUE;
    for (Line line : bounds.getSides())
    {
      double d = distanceTo(line);
      if (d <= 0)
      {
        return d;
      }
      result = min(result, d);
    }
    return result;
  }

  public double distanceTo(Line otherLine)
  {
    checkParameterNotNull(otherLine, "otherLine");
    if (intersects(otherLine))
    {
      return 0; // they have an intersection
    }
    // parallel or no intersection
    return min(min(distanceTo(otherLine.start), distanceTo(otherLine.end)),
            min(otherLine.distanceTo(start), otherLine.distanceTo(end)));
  }

  public double distanceTo(Position position)
  {
    checkParameterNotNull(position, "position");
    PositionDelta ab = deltaFromAtoB();
    PositionDelta ap = start.deltaTo(position);
    // P projects before A, so A is the closest point. For a zero-length line the dot is 0, so this
    // branch also avoids the division below.
    if (ab.dot(ap) <= 0)
    {
      return ap.length();
    }
    PositionDelta pb = position.deltaTo(end);
    if (ab.dot(pb) <= 0)
    {
      return pb.length();
    }
    // |ab x ap| equals |ab| times the perpendicular distance. Example: ab = (10,0), ap = (5,3)
    // gives 30 / 10 = 3.
    return abs(ab.determinant(ap)) / ab.length();
  }

  /**
   * Intermediate position of this line. A linear interpolation is used, so if the ratio is 0.4,
   * then the intermediate position is exactly 40% of the line length away from the start position.
   * 
   * @param ratio The ratio to calculate the intermediate positon. Must be 0 <= ratio <= 1.
   * @return The intermediate position between this lines start and end point.
   */
  public Position intermediate(double ratio)
  {
    checkParameterRange(ratio, "ratio", 0.0, 1.0);
    return start.shift(deltaFromAtoB().scale(ratio));
  }

  public PositionDelta deltaFromAtoB()
  {
    return start.deltaTo(end);
  }

  public boolean contains(Position position)
  {
    // Default tolerance of 8 pixels.
    return contains(position, 8);
  }

  public boolean contains(Position position, int maxDistance)
  {
    checkParameterNotNull(position, "position");
    if (Objects.equals(start, end))
    {
      return Objects.equals(position, start);
    }
    double epsilon = calculateEpsilon(maxDistance);
    // consider collinear as true by checking
    // if cross product is less than epsilon.
    int pointDy = position.y - start.y;
    int pointDx = position.x - start.x;
    int lineDy = end.y - start.y;
    int lineDx = end.x - start.x;
    // |cross| equals the perpendicular distance times the length, so comparing it with maxDistance
    // * length accepts points within maxDistance of the line.
    double cross = pointDy * lineDx - pointDx * lineDy;
    if (Math.abs(cross) > epsilon)
    {
      return false;
    }
    // dot product must not be negative
    double dot = (position.x - start.x) * (end.x - start.x) + (position.y - start.y) * (end.y - start.y);
    // Dividing by the length shows this allows points up to maxDistance before A along the line.
    // The check below allows the same beyond B. Example: (0,0)-(10,0) with tolerance 8 accepts
    // (18,0) and (5,8).
    if (dot < 0 - epsilon)
    {
      return false;
    }
    // dot product must not exceed squared magnitude
    double squaredMagnitude = (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y);
    if (dot - squaredMagnitude > epsilon)
    {
      return false;
    }
    return true;
  }

  private double calculateEpsilon(double maxDistance)
  {
    double dx = end.x - start.x;
    double dy = end.y - start.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    return maxDistance * length;
  }

  public Line shift(PositionDelta delta)
  {
    return new Line(start.shift(delta), end.shift(delta));
  }

  @Override
  public String toString()
  {
    return start + " - " + end;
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
    Line other = (Line) obj;
    return new EqualsBuilder()
            .append(start, other.start)
            .append(end, other.end)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(start, end);
  }

  private static int compareSign(long lhs, long rhs)
  {
    if (lhs == 0 || rhs == 0)
      return 0;
    return (lhs > 0 && rhs > 0) || (lhs < 0 && rhs < 0) ? 1 : -1;
  }

  /**
   * Expects three collinear points. It compares x only, or y when start and end share x; both
   * bounds are inclusive.
   */
  private static boolean between(Position start, Position position, Position end)
  {
    if (start.x != end.x)
    {
      if ((start.x <= position.x && position.x <= end.x) || (start.x >= position.x && position.x >= end.x))
        return true;
      return false;
    }
    if ((start.y <= position.y && position.y <= end.y) || (start.y >= position.y && position.y >= end.y))
      return true;
    return false;
  }

  /**
   * 
   * @return the gradient of the line from A to B. If the line is vertical,
   *          MAX_VALUE is returned, or MIN_VALUE if it points towards negative y.
   */
  public double gradient() 
  {
    return deltaFromAtoB().gradient();
  }

  /**
   * 
   * @return <p>The y value where the line crosses the y-axis. If the line is vertical,
   *          the gradient (MIN_VALUE or MAX_VALUE) is returned.</p>
   *          
   *         <b> For instance: In case of the normalform of a line, yIntersect returns b,
   *         whereas y = mx + b is the normalform.</b>
   */
  public double yIntersect()
  {
    final double gradient = gradient();
    if (gradient == Double.MIN_VALUE || gradient == Double.MAX_VALUE)
    {
      return gradient;
    }
    // b = y - m * x, taken at the end point. Example: end (4,10) with gradient 2 gives 2.
    return end.y - (end.x * gradient());
  }
  
  public boolean isStraight()
  {
    // True for horizontal, vertical and zero-length lines.
    return (start.getX() == end.getX() || start.getY() == end.getY());
  }
  
  public Position middle()
  {
    // Integer division truncates. Example: x values 1 and 4 give 2.
    return new Position((start.getX() + end.getX()) / 2, (start.getY() + end.getY()) / 2);
  }
}
