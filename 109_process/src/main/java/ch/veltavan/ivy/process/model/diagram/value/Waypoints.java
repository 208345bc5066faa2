package ch.veltavan.ivy.process.model.diagram.value;

import static ch.veltavan.api.API.checkParameterNotNull;
import static ch.veltavan.api.API.checkParameterRange;

import ch.veltavan.ivy.model.SimpleValueObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable polyline of at least two non-null positions: the source first, the target last, bends
 * between. Every modifier builds a new instance through the checking constructor, so the rules
 * hold after each change.
 */
public class Waypoints extends SimpleValueObject<List<Position>> implements Iterable<Position>
{
  public Waypoints(Position sourcePosition, Position targetPosition)
  {
    this(toList(sourcePosition, targetPosition));
  }

  private static List<Position> toList(Position sourcePosition, Position targetPosition)
  {
    checkParameterNotNull(sourcePosition, "sourcePosition");
    checkParameterNotNull(targetPosition, "targetPosition");
    return List.of(sourcePosition, targetPosition);
  }

  public Waypoints(Position... points)
  {
    this(toList(points));
  }

  private static List<Position> toList(Position... waypoints)
  {
    checkParameterNotNull(waypoints, "waypoints");
    if (waypoints.length < 2)
      throw new IllegalArgumentException("Parameter waypoints must contain at least 2 entries that represent the 'source' and 'target' position");
    if (Stream.of(waypoints).anyMatch(Objects::isNull))
      throw new IllegalArgumentException("Parameter waypoints must not contain null entries");
    return List.of(waypoints);
  }

  public Waypoints(List<Position> waypoints)
  {
    // The super call must come first, so size and null checks run after it.
    super(waypoints);
    if (waypoints.size() < 2)
      throw new IllegalArgumentException("Parameter waypoints must contain at least 2 entries that represent the 'source' and 'target' position");
    if (waypoints.stream().anyMatch(Objects::isNull))
      throw new IllegalArgumentException("Parameter waypoints must not contain null entries");
  }

  public Position getSourcePosition()
  {
    return getValue().get(0);
  }

  public Position getTargetPosition()
  {
    return getValue().get(getValue().size() - 1);
  }

  public List<Position> getBendPositions()
  {
    List<Position> value = getValue();
    // Empty when there are only source and target.
    return value.subList(1, value.size() - 1);
  }

  public Position get(int index)
  {
    checkParameterRange(index, "index", 0, size() - 1);
    return getValue().get(index);
  }

  /**
   * Checks if this line is a straight horizontal line.
   * @return <code>true</code> if all {@link Position} of this line have the same y value.
   */
  public boolean isStraightHorizontalLine()
  {
    int y = getValue().get(0).getY();
    for (Position point : getValue())
    {
      if (point.getY() != y)
        return false;
    }
    return true;
  }

  /**
   * Checks if this line is a straight vertical line.
   * @return <code>true</code> if all {@link Position} of this line have the same x value.
   */
  public boolean isStraightVerticalLine()
  {
    int x = getValue().get(0).getX();
    for (Position point : getValue())
    {
      if (point.getX() != x)
        return false;
    }
    return true;
  }

  public Waypoints add(Position newWaypoint)
  {
    // Inserts before the target, so the target stays last. Example: [S, T] becomes [S, P, T].
    return add(size() - 1, newWaypoint);
  }

  public Waypoints add(int index, Position newWaypoint)
  {
    // Index size() is allowed and appends after the old target, making the new point the target.
    checkParameterRange(index, "index", 0, size());

    List<Position> points = new ArrayList(getValue());
    points.add(index, newWaypoint);
    return new Waypoints(points);
  }

  public Waypoints addAll(List<Position> positions)
  {
    List<Position> points = new ArrayList(getValue());
    // Inserted before the target. Null entries are rejected by the constructor.
    points.addAll(size() - 1, positions);
    return new Waypoints(points);
  }

  public Waypoints remove(int index)
  {
    checkParameterRange(index, "index", 0, size() - 1);

    List<Position> points = new ArrayList(getValue());
    // Removing from a two-point polyline fails in the constructor, which needs at least 2 entries.
    points.remove(index);
    return new Waypoints(points);
  }

  public Waypoints setSourcePosition(Position source)
  {
    checkParameterNotNull(source, "source");
    return set(0, source);
  }

  public Waypoints setTargetPosition(Position target)
  {
    checkParameterNotNull(target, "target");
    return set(size() - 1, target);
  }

  public Waypoints set(int index, Position kinkPosition)
  {
    checkParameterRange(index, "index", 0, size() - 1);

    List<Position> points = new ArrayList(getValue());
    points.set(index, kinkPosition);
    return new Waypoints(points);
  }

  public Waypoints modify(int index, Function<Position, Position> modifier)
  {
    checkParameterRange(index, "index", 0, size() - 1);
    checkParameterNotNull(modifier, "modifier");
    return set(index, modifier.apply(get(index)));
  }

  public Waypoints shift(PositionDelta delta)
  {
    checkParameterNotNull(delta, "delta");
    return new Waypoints(getValue().stream()
            .map(pos -> pos.shift(delta))
            .collect(Collectors.toList()));
  }

  public Bounds getBounds()
  {
    int minX = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (Position pos : getValue())
    {
      minX = Math.min(minX, pos.x);
      maxX = Math.max(maxX, pos.x);
      minY = Math.min(minY, pos.y);
      maxY = Math.max(maxY, pos.y);
    }
    return new Bounds(new Position(minX, minY), new Position(maxX, maxY));
  }

  public int size()
  {
    return getValue().size();
  }

  public int segments()
  {
    return size() - 1;
  }

  public Waypoints reverse()
  {
    List<Position> points = new ArrayList(getValue());
    Collections.reverse(points);
    return new Waypoints(points);
  }

  @Override
  public Iterator<Position> iterator()
  {
    // Iterates over a copy, so iterator.remove never changes this instance.
    return new ArrayList<>(getValue()).iterator();
  }

  @Override
  public String toString()
  {
    return "- " + StringUtils.join(getValue(), " - ") + " ->";
  }

  public Waypoints segmentsTo(int toSegmentInclusive)
  {
    checkParameterRange(toSegmentInclusive, "toSegmentInclusive", 0, segments());
    return segmentsBetween(0, toSegmentInclusive);
  }

  public Waypoints segmentsFrom(int fromSegmentInclusive)
  {
    checkParameterRange(fromSegmentInclusive, "fromSegmentInclusive", 0, segments());
    return segmentsBetween(fromSegmentInclusive, segments() - 1);
  }

  public Waypoints segmentsBetween(int fromSegmentInclusive, int toSegmentInclusive)
  {
    checkParameterRange(fromSegmentInclusive, "fromSegmentInclusive", 0, toSegmentInclusive);
    checkParameterRange(toSegmentInclusive, "toSegmentInclusive", fromSegmentInclusive, segments() - 1);

    // Segments from..to need points from..to+1, and subList's end is exclusive. Example: segments
    // 1 to 2 take points 1, 2 and 3.
    return new Waypoints(getValue().subList(fromSegmentInclusive, toSegmentInclusive + 2));
  }

  public Waypoints positionsFrom(int fromIndexInclusive)
  {
    // At most size() - 2, so at least two points remain.
    checkParameterRange(fromIndexInclusive, "fromIndexInclusive", 0, size() - 2);
    return new Waypoints(getValue().subList(fromIndexInclusive, size()));
  }

  public List<Line> segmentLines()
  {
    List<Line> lines = new ArrayList<>(size() - 1);
    for (int pos = 0; pos < size() - 1; pos++)
    {
      lines.add(segmentLine(pos));
    }
    return lines;
  }

  /**
   * Retrieves the selected {@link Line} from the waypoints.
   * @param segment the index of the segment
   * @return The selected {@link Line}.
   */
  public Line segmentLine(int segment)
  {
    checkParameterRange(segment, "segment", 0, segments() - 1);
    return new Line(get(segment), get(segment + 1));
  }

  public int segmentOf(Position posLookup)
  {
    for (int pos = 0; pos < size() - 1; pos++)
    {
      // Uses the 8-pixel tolerance of Line.contains. At a shared bend the earlier segment wins; -1
      // means no segment matched.
      if (segmentLine(pos).contains(posLookup))
        return pos;
    }
    return -1;
  }

  /**
   * Intermediate position of this polyline.
   * When the ratio is 0.4, then the intermediate position is exactly 40% of the polyline length
   * away from the start position, going along the polyline.
   * 
   * @param ratio The ratio to calculate the intermediate positon. Must be 0 <= ratio <= 1.
   * @return The intermediate position between the polylines start and end point that is ratio of
   *         length from the start point.
   */
  public Position intermediate(double ratio)
  {
    checkParameterRange(ratio, "ratio", 0.0, 1.0);
    double length = length();
    double intermediateLength = ratio * length;
    for (Line line : segmentLines())
    {
      // Zero-length segments never satisfy this check, so there is no division by zero. Example:
      // segment lengths 3 and 4 with ratio 0.5 give 3.5, which lands at 0.5 / 4 = 0.125 of the
      // second segment.
      if (intermediateLength - line.length() < 0)
      {
        return line.intermediate(intermediateLength / line.length());
      }
      intermediateLength -= line.length();
    }
    // Reached for ratio 1 and for a polyline of total length 0.
    return getTargetPosition();
  }

  private double length()
  {
    return segmentLines().stream()
            .mapToDouble(Line::length)
            .sum();
  }

  /**
   * Creates a new {@link Waypoints} that is a line parallel to "this" and at distance "distance".
   * The source and target on the new polyline are perpendicular to the corresponding source/target
   * segment of this polyline.
   * Intermediate kinks lie on the angle-bisectors of the adjacent segments.
   * For very sharp kinks the resulting coordinates may become very big.
   * @param distance the distance of the new polyline to this polyline in pixels.
   * @return the parallel polyline
   */
  public Waypoints parallel(int distance)
  {
    List<Position> points = new ArrayList<>(size());
    PositionDelta segmentDelta = (segmentLine(0)).deltaFromAtoB();
    PositionDelta delta = segmentDelta.rotate90Degrees();
    // The first point is offset perpendicular to the first segment, on the side rotate90Degrees
    // produces.
    delta = delta.length(distance);
    points.add(get(0).shift(delta));
    int i;
    for (i = 1; i < size() - 1; ++i)
    {
      PositionDelta prevSegmentDelta = segmentDelta;
      segmentDelta = segmentLine(i).deltaFromAtoB();
      delta = angleBisector(prevSegmentDelta, segmentDelta);
      // Keeps every offset on the same side as the first one: a positive determinant is the
      // rotate90Degrees side.
      if (prevSegmentDelta.determinant(delta) < 0) // the bisector lies on the "wrong" side of the previous segment
        delta = delta.rotate180Degrees();
      long det = segmentDelta.determinant(delta);
      if (det != 0)
      {
        // det equals the segment length times the offset's perpendicular part, so this factor
        // makes that part exactly distance.
        double factor = segmentDelta.length() * distance / det;
        delta = delta.scale(factor);
      }
      points.add(get(i).shift(delta));
    }
    delta = segmentDelta.rotate90Degrees();
    delta = delta.length(distance);
    // After the loop i is size() - 1, the target. With two points the loop is skipped and both
    // ends get the same offset.
    points.add(get(i).shift(delta));
    return new Waypoints(points);
  }

  private static PositionDelta angleBisector(PositionDelta a, PositionDelta b)
  {
    // bring both deltas to the same length so that their combination bisects the angle
    a = a.length(1024);
    b = b.length(1024);
    // With equal lengths, a - b and the rotated a + b lie on the same line. The larger one is
    // picked to avoid cancellation: a - b for turns over 90 degrees, otherwise the rotated sum.
    // The caller fixes the sign.
    if (a.dot(b) < 0)
      return a.minus(b);
    return a.rotate90Degrees().add(b.rotate90Degrees());
  }

  /**
   * Performs a similarity transformation on this Waypoints. All points are scaled by zoom, rotated
   * by the direction from tailPosition to headPosition and then moved so that the origin lies on headPosition.
   * @param zoom the factor to scale the lines with
   * @param tailPosition start of the direction vector.
   * @param headPosition end of the direction vector and new origin of the points.
   * @param minLength the minimum distance between tailPosition and headPosition.
   * @return A new transformed Waypoints object or <code>null</code> if the distance is below minLength.
   */
  public Waypoints similarityTransformation(double zoom, Position tailPosition, Position headPosition, int minLength)
  {
    PositionDelta delta = tailPosition.deltaTo(headPosition);
    double length = delta.length();
    if (length < minLength)
    {
      return null;
    }
    // cos and sin of the direction angle. Example: tail (0,0) and head (0,10) give cos 0 and sin
    // 1, so point (5,0) at zoom 1 maps to (0,15).
    double cos = delta.dx / length;
    double sin = delta.dy / length;
    return new Waypoints(getValue().stream()
      .map(point -> new Position(
        headPosition.x + (int) Math.round(zoom * ( cos * point.x - sin * point.y)),
        headPosition.y + (int) Math.round(zoom * ( sin * point.x + cos * point.y))))
      .collect(Collectors.toList()));
  }

}
