/*
 * Immutable straight segment from a to b whose direction matters for equality. intersection finds
 * where two segments cross using the determinants of their direction vectors, and tests endpoint
 * overlap when they are collinear; intersects and distanceTo(Line) build on it. The distances
 * reuse one another: a Bounds distance is the minimum over its sides, and a segment distance the
 * minimum of four endpoint-to-segment distances. contains uses a length tolerance instead of exact
 * arithmetic.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Line
{

  private final Position a;
  private final Position b;

  public Line(Position a, Position b)
  {
    API.checkParameterNotNull(a, "a");
    API.checkParameterNotNull(b, "b");
    this.a = a;
    this.b = b;
  }

  public Position intersection(Line otherLine)
  {
    API.checkParameterNotNull(otherLine, "otherLine");

    // ab and cd are the directions of the two segments, ad runs from this start to the other end,
    // and a zero detN means the segments are parallel.
    PositionDelta ab = deltaFromAtoB();
    PositionDelta cd = otherLine.deltaFromAtoB();
    PositionDelta ad = getA().deltaTo(otherLine.getB());
    long detN = ab.determinant(cd);

    if (detN != 0)
    {
      long det1 = ad.determinant(cd);
      // det1/detN is the fraction along this segment where the crossing lies; opposite signs make
      // it negative and a larger magnitude makes it exceed 1, so both reject; compareSign gives 0
      // for a zero determinant, which keeps the endpoint itself.
      if (compareSign(detN, det1) == -1 || Math.abs(det1) > Math.abs(detN))
      {
        return null;
      }

      long det2 = ab.determinant(ad);
      // det2/detN is the matching fraction along the other segment, measured back from its b end,
      // and must lie in the same range.
      if (compareSign(detN, det2) == -1 || Math.abs(det2) > Math.abs(detN))
      {
        return null;
      }

      // (0,0)-(10,0) against (5,-5)-(5,5) gives det1/detN = 0.5, so the point is (0 +
      // round(0.5*10), 0) = (5,0); the product is taken in float and rounded to int.
      return new Position(a.x + Math.round((float) det1 * ab.dx / detN),
              a.y + Math.round((float) det1 * ab.dy / detN));
    }

    // Parallel segments are collinear only if the vector to the other end is parallel as well.
    if (ab.determinant(ad) != 0)
    {
      return null; // parallel, but not collinear
    }

    // collinear
    if (between(otherLine.b, a, otherLine.a))
    {
      // Overlap is reported as the first endpoint lying within the other segment, checked in the
      // order a, other a, other b, b: (0,0)-(10,0) with (5,0)-(20,0) fails here and returns (5,0)
      // at the next test.
      return a;
    }
    if (between(a, otherLine.a, b))
    {
      return otherLine.a;
    }
    if (between(a, otherLine.b, b))
    {
      return otherLine.b;
    }
    if (between(otherLine.b, b, otherLine.a))
    {
      return b;
    }
    return null; // both lines are disjunct
  }

  public boolean intersects(Line otherLine)
  {
    if (intersection(otherLine) != null)
    {
      return true;
    }
    return false;
  }

  public Position getA()
  {
    return a;
  }

  public Position getB()
  {
    return b;
  }

  public double length()
  {
    final PositionDelta delta = deltaFromAtoB();
    return Math.sqrt(delta.dx * delta.dx + delta.dy * delta.dy);
  }

  public double distanceTo(Bounds bounds)
  {
    API.checkParameterNotNull(bounds, "bounds");
    // An endpoint inside the rectangle gives 0 at once; this also covers segments lying wholly
    // inside, which cross no side.
    if (bounds.contains(a) || bounds.contains(b))
    {
      return 0;
    }
    double result = Double.MAX_VALUE;
    for (Line line : bounds.getSides())
    {
      double d = distanceTo(line);
      // A zero distance cannot get smaller, so the loop ends there.
      if (d <= 0)
      {
        return d;
      }
      result = Math.min(result, d);
    }
    return result;
  }

  public double distanceTo(Line otherLine)
  {
    API.checkParameterNotNull(otherLine, "otherLine");
    if (this.intersects(otherLine))
    {
      return 0;
    }
    // Segments that do not cross are nearest at an endpoint of one of them, so four
    // endpoint-to-segment distances cover every case.
    return Math.min(
            Math.min(distanceTo(otherLine.a),
                    distanceTo(otherLine.b)),
            Math.min(otherLine.distanceTo(this.a),
                    otherLine.distanceTo(this.b)));
  }

  /**
   * Shortest distance between line and position
   *
   * @param position to find distance to
   * @return distance to position from nearest point on line
   */
  public double distanceTo(Position position)
  {
    API.checkParameterNotNull(position, "position");
    final PositionDelta ab = deltaFromAtoB();
    final PositionDelta ap = a.deltaTo(position);
    // A non-positive dot product means the position lies at or before a, so a is nearest; a
    // zero-length segment always takes this branch, which avoids dividing by its zero length
    // below.
    if (ab.dot(ap) <= 0)
    {
      return ap.length();
    }
    final PositionDelta pb = position.deltaTo(b);
    if (ab.dot(pb) <= 0)
    {
      return pb.length();
    }
    // Perpendicular distance: a(0,0), b(10,0) and position (5,3) pass both dot tests with 50,
    // giving |10*3| / 10 = 3.
    return Math.abs(ab.determinant(ap)) / ab.length();
  }

  /**
   * Returns an intermediate point of this line
   *
   * @param ratio ratio of this line we want
   * @return an intermediate point
   */
  public Position intermediate(double ratio)
  {
    // Ratios outside 0..1 are rejected, so the result lies on the segment.
    API.checkParameterRange(ratio, "ratio", 0.0, 1.0);
    final PositionDelta deltaAB = deltaFromAtoB();
    return a.shift(deltaAB.scale(ratio));
  }

  public PositionDelta deltaFromAtoB()
  {
    return a.deltaTo(b);
  }

  public boolean contains(Position position)
  {
    API.checkParameterNotNull(position, "position");
    // the position lies on the line if the detour over it is at most 0.5 percent longer
    double lengthA = Math.sqrt((double) (b.x - position.x) * (b.x - position.x)
            + (b.y - position.y) * (b.y - position.y));
    double lengthB = Math.sqrt((double) (a.x - position.x) * (a.x - position.x)
            + (a.y - position.y) * (a.y - position.y));
    double lengthC = Math.sqrt((double) (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    // For (0,0)-(100,0), (50,5) gives a detour of about 100.499 and is inside the 100.5 limit,
    // while (50,6) gives about 100.716 and is not; a zero-length line accepts only its own
    // endpoint.
    if (lengthA + lengthB <= lengthC * 1.005)
    {
      return true;
    }
    return false;
  }

  public Line shift(PositionDelta delta)
  {
    return new Line(a.shift(delta), b.shift(delta));
  }

  @Override
  public String toString()
  {
    return new StringBuilder().append(a).append(" - ").append(b).toString();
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
    // Equality follows direction: the segments a-b and b-a are not equal; hashCode uses the same
    // ordered pair.
    return new EqualsBuilder()
            .append(this.a, other.a)
            .append(this.b, other.b)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(this.a, this.b);
  }

  private static int compareSign(long a, long b)
  {
    if (a == 0 || b == 0)
    {
      return 0;
    }
    // Returns 0 when either value is zero, 1 for matching signs and -1 for opposite signs.
    return a > 0 && b > 0 || a < 0 && b < 0 ? 1 : -1;
  }

  private static boolean between(Position a, Position m, Position b)
  {
    // Compares only x, or only y when a and b share x, with both ends included; the other
    // coordinate is never checked, so the answer holds only for points on one line, as in the
    // collinear case of intersection.
    if (a.x != b.x)
    {
      if (a.x <= m.x && m.x <= b.x || a.x >= m.x && m.x >= b.x)
      {
        return true;
      }
      return false;
    }
    if (a.y <= m.y && m.y <= b.y || a.y >= m.y && m.y >= b.y)
    {
      return true;
    }
    return false;
  }

  public double gradient()
  {
    return deltaFromAtoB().gradient();
  }

  public double yIntersect()
  {
    double g = gradient();
    // Either sentinel from gradient is returned as is; otherwise the intercept is taken through b,
    // so with gradient 2 and b at (2,5) it is 5 - 2*2 = 1.
    if (g == Double.MIN_VALUE || g == Double.MAX_VALUE)
    {
      return g;
    }

    double h = b.y - b.x * gradient();
    return h;
  }

  public boolean isStraight()
  {
    // Horizontal, vertical and single-point segments count as straight.
    if(a.getX() != b.getX() && a.getY() != b.getY())
    {
      return false;
    }
    
    return true;
  }

  public Position middle()
  {
    // Integer division truncates toward zero: (1,1)-(4,4) gives (2,2), and (-1,0)-(0,0) gives
    // (0,0).
    return new Position((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
  }
}
