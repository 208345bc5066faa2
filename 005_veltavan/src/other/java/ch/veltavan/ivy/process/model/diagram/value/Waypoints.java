/*
 * Holds the ordered points of a connector line in a diagram, where the first point is the source,
 * the last is the target and any points between are bends. Every instance keeps at least two
 * points and no nulls, because all three constructors end in the list constructor's checks. The
 * editing methods copy the points into a new ArrayList, change the copy and wrap it in a new
 * instance, so the list this instance holds is not changed by them. Geometry methods split the
 * points into segments, one per consecutive pair, and build on segmentLine(): lengths,
 * interpolation, offset parallel lines and a rotate-and-scale transform.
 */
package ch.veltavan.ivy.process.model.diagram.value;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public record Waypoints(List<Position> waypoints) implements Iterable<Position>
{
  /**
   * Delegates to the list constructor with an immutable two-element list, so a straight line has
   * no bend points.
   */
  public Waypoints(Position sourcePosition, Position targetPosition) {
    this(toList(sourcePosition, targetPosition));
  }

  private static List<Position> toList(Position sourcePosition, Position targetPosition) {
    API.checkParameterNotNull(sourcePosition, "sourcePosition");
    API.checkParameterNotNull(targetPosition, "targetPosition");
    return List.of(sourcePosition, targetPosition);
  }

  public Waypoints(Position... points) {
    this(toList(points));
  }

  /**
   * Checks the array before List.of so the caller gets these messages rather than the
   * NullPointerException List.of would throw for a null element.
   */
  private static List<Position> toList(Position... waypoints) {
    API.checkParameterNotNull(waypoints, "waypoints");
    if (waypoints.length < 2) {
      throw new IllegalArgumentException("Parameter waypoints must contain at least 2 entries that represent the 'source' and 'target' position");
    }
    if (Stream.of(waypoints).anyMatch(Objects::isNull)) {
      throw new IllegalArgumentException("Parameter waypoints must not contain null entries");
    }
    return List.of(waypoints);
  }

  public Waypoints(List<Position> waypoints) {
    API.checkParameterNotNull(waypoints, "waypoints");
    // The given list is stored as passed; the checks below then reject fewer than two entries or
    // any null, which is what makes get(0) and get(size() - 1) valid in every other method.
    this.waypoints = waypoints;
    if (waypoints.size() < 2) {
      throw new IllegalArgumentException("Parameter waypoints must contain at least 2 entries that represent the 'source' and 'target' position");
    }
    if (waypoints.stream().anyMatch(Objects::isNull)) {
      throw new IllegalArgumentException("Parameter waypoints must not contain null entries");
    }
  }

  public Position getSourcePosition() {
    return waypoints.get(0);
  }

  public Position getTargetPosition() {
    return waypoints.get(waypoints.size() - 1);
  }

  /**
   * Returns a subList view between source and target; for two points it is empty.
   */
  public List<Position> getBendPositions() {
    var value = waypoints;
    return value.subList(1, value.size() - 1);
  }

  public Position get(int index) {
    API.checkParameterRange(index, "index", 0, size() - 1);
    return waypoints.get(index);
  }

  public boolean isStraightHorizontalLine() {
    var y = waypoints.get(0).getY();
    for (Position point : waypoints) {
      if (point.getY() != y) {
        return false;
      }
    }
    return true;
  }

  public boolean isStraightVerticalLine() {
    var x = waypoints.get(0).getX();
    for (Position point : waypoints) {
      if (point.getX() != x) {
        return false;
      }
    }
    return true;
  }

  public Waypoints add(Position newWaypoint) {
    // Inserts at size() - 1, i.e. just before the target, so the target stays last: [S, T] plus B
    // gives [S, B, T].
    return add(size() - 1, newWaypoint);
  }

  public Waypoints add(int index, Position newWaypoint) {
    // The upper bound is size(), not size() - 1, so index size() appends after the old target and
    // makes the new point the target. A null point is refused by the constructor of the new
    // instance.
    API.checkParameterRange(index, "index", 0, size());
    var points = new ArrayList<>(waypoints);
    points.add(index, newWaypoint);
    return new Waypoints(points);
  }

  public Waypoints addAll(List<Position> positions) {
    var points = new ArrayList<>(waypoints);
    // Inserts the whole list just before the target, keeping its order; a null entry makes the new
    // instance's constructor throw.
    points.addAll(size() - 1, positions);
    return new Waypoints(points);
  }

  public Waypoints remove(int index) {
    // Removing from a two-point instance leaves one point, which the constructor rejects with
    // IllegalArgumentException.
    API.checkParameterRange(index, "index", 0, size() - 1);
    var points = new ArrayList<>(waypoints);
    points.remove(index);
    return new Waypoints(points);
  }

  public Waypoints setSourcePosition(Position source) {
    API.checkParameterNotNull(source, "source");
    return set(0, source);
  }

  public Waypoints setTargetPosition(Position target) {
    API.checkParameterNotNull(target, "target");
    return set(size() - 1, target);
  }

  public Waypoints set(int index, Position kinkPosition) {
    API.checkParameterRange(index, "index", 0, size() - 1);
    var points = new ArrayList<>(waypoints);
    points.set(index, kinkPosition);
    return new Waypoints(points);
  }

  public Waypoints modify(int index, UnaryOperator<Position> modifier) {
    API.checkParameterRange(index, "index", 0, size() - 1);
    API.checkParameterNotNull(modifier, "modifier");
    // The modifier receives the current point at index and its result replaces it through set().
    return set(index, modifier.apply(get(index)));
  }

  public Waypoints shift(PositionDelta delta) {
    API.checkParameterNotNull(delta, "delta");
    return new Waypoints(waypoints.stream()
            .map(pos -> pos.shift(delta))
            .collect(Collectors.toList()));
  }

  public Bounds getBounds() {
    // The sentinels are always replaced because at least two points exist; the result spans the
    // smallest and largest x and y of all points.
    var minX = Integer.MAX_VALUE;
    var maxX = Integer.MIN_VALUE;
    var minY = Integer.MAX_VALUE;
    var maxY = Integer.MIN_VALUE;
    for (Position pos : waypoints) {
      minX = Math.min(minX, pos.x);
      maxX = Math.max(maxX, pos.x);
      minY = Math.min(minY, pos.y);
      maxY = Math.max(maxY, pos.y);
    }
    return new Bounds(new Position(minX, minY), new Position(maxX, maxY));
  }

  public int size() {
    return waypoints.size();
  }

  public int segments() {
    return size() - 1;
  }

  public Waypoints reverse() {
    var points = new ArrayList<>(waypoints);
    Collections.reverse(points);
    return new Waypoints(points);
  }

  @Override
  public Iterator<Position> iterator() {
    // Iterates over a copy, so removing through the iterator does not change these waypoints.
    return new ArrayList<>(waypoints).iterator();
  }

  @Override
  public String toString() {
    // Points are joined as "- A - B ->", the arrow marking the target end.
    return "- " + StringUtils.join(waypoints, " - ") + " ->";
  }

  /**
   * Gets all waypoints from the source up to and including a specified 'toSegmentInclusive' segment.
   * 
   * @param toSegmentInclusive last included segment
   * @return waypoints up to the end of the specified segment
   */
  public Waypoints segmentsTo(int toSegmentInclusive) {
    // Returns the source through the end point of segment toSegmentInclusive, e.g. segmentsTo(0)
    // is the first two points.
    API.checkParameterRange(toSegmentInclusive, "toSegmentInclusive", 0, segments());
    return segmentsBetween(0, toSegmentInclusive);
  }

  /**
   * Gets all waypoints 'from' a specified fromSegmentInclusive index 'to' the target.
   *
   * @param fromSegmentInclusive first included segment
   * @return waypoints from specified segment
   */
  public Waypoints segmentsFrom(int fromSegmentInclusive) {
    API.checkParameterRange(fromSegmentInclusive, "fromSegmentInclusive", 0, segments());
    // Runs to the last segment, so the last point of the result is always the target.
    return segmentsBetween(fromSegmentInclusive, segments() - 1);
  }

  /**
   * Gets all waypoints between two index values.
   *
   * @param fromSegmentInclusive first included segment
   * @param toSegmentInclusive last included segment
   * @return waypoints between specified segments
   */
  public Waypoints segmentsBetween(int fromSegmentInclusive, int toSegmentInclusive) {
    API.checkParameterRange(fromSegmentInclusive, "fromSegmentInclusive", 0, toSegmentInclusive);
    API.checkParameterRange(toSegmentInclusive, "toSegmentInclusive", fromSegmentInclusive, segments() - 1);
    // Segment k spans points k and k + 1, hence the +2 on the exclusive end: with four points,
    // segmentsBetween(1, 1) takes points 1 and 2. The result wraps a subList view of this list.
    return new Waypoints(
            waypoints.subList(fromSegmentInclusive, toSegmentInclusive + 2));
  }

  /**
   * Gets all waypoints from a specified starting index to the end of the waypoints.
   *
   * @param fromIndexInclusive first index position
   * @return waypoints from the specified index to waypoints last position
   */
  public Waypoints positionsFrom(int fromIndexInclusive) {
    // The upper bound size() - 2 keeps at least two points in the result.
    API.checkParameterRange(fromIndexInclusive, "fromIndexInclusive", 0, size() - 2);
    return new Waypoints(waypoints.subList(fromIndexInclusive, size()));
  }

  /**
   * @return the lines from this waypoints 'From {@link #getSourcePosition()} to
   *         {@link #getTargetPosition()}'
   */
  public List<Line> segmentLines() {
    // One Line per consecutive pair, size() - 1 lines in all, in order from source to target.
    List<Line> lines = new ArrayList<>(size() - 1);
    for (int pos = 0; pos < size() - 1; pos++) {
      lines.add(segmentLine(pos));
    }
    return lines;
  }

  /**
   * @param segment index 0-based
   * @return line of corresponding segment
   */
  public Line segmentLine(int segment) {
    API.checkParameterRange(segment, "segment", 0, segments() - 1);
    return new Line(get(segment), get(segment + 1));
  }

  /**
   * @param posLookup position to look up
   * @return index of the segment the position belongs to, or -1 if none
   */
  public int segmentOf(Position posLookup) {
    // The lowest segment index wins when the point lies on more than one segment, for example at a
    // shared bend point.
    for (int pos = 0; pos < size() - 1; pos++) {
      if (segmentLine(pos).contains(posLookup)) {
        return pos;
      }
    }
    return -1;
  }

  /**
   * Walks the segments subtracting each length until the remaining distance falls inside one.
   * Example with segment lengths 30 and 10 and ratio 0.5: the target distance is 20, 20 - 30 < 0,
   * so it returns the first line's point at 20/30.
   */
  public Position intermediate(double ratio) {
    API.checkParameterRange(ratio, "ratio", 0.0, 1.0);
    double length = length();
    double intermediateLength = ratio * length;
    for (Line line : segmentLines()) {
      // The strict less-than skips zero-length segments, so line.length() is never zero in the
      // division below.
      if ((intermediateLength - line.length()) < 0) {
        // found segment, where intermediate point lies
        return line.intermediate(intermediateLength / line.length());
      }
      // try to find segment in next line
      intermediateLength -= line.length();
    }
    // Reached when the distance ends exactly on the last point, e.g. ratio 1.0 with lengths 30 and
    // 10 leaves 10 - 10 = 0.
    return getTargetPosition();
  }

  private double length() {
    return segmentLines().stream().mapToDouble(Line::length).sum();
  }

  /**
   * Returns waypoints that have the specified distance 
   * to these waypoints and run parallel to them.
   *  
   * @param distance of parallel line
   * @return parallel line
   */
  public Waypoints parallel(int distance) {
    var points = new ArrayList<Position>(size());

    // Start position: perpendicular of first segment
    var segmentDelta = segmentLine(0).deltaFromAtoB();
    var delta = segmentDelta.rotate90Degrees();
    delta = delta.length(distance);
    points.add(get(0).shift(delta));

    // Intermediate positions: along the angle bisector of the neighboring segments
    int i;
    // After this loop i equals size() - 1, so get(i) below is the target; with only two points the
    // loop is skipped and i stays 1.
    for (i = 1; i < size() - 1; i++) {
      var prevSegmentDelta = segmentDelta;
      segmentDelta = segmentLine(i).deltaFromAtoB();
      delta = angleBisector(prevSegmentDelta, segmentDelta);
      // The bisector is flipped when its determinant with the previous segment is negative, so
      // each bend is offset to one consistent side of the line.
      if (prevSegmentDelta.determinant(delta) < 0) {
        delta = delta.rotate180Degrees();
      }
      var det = segmentDelta.determinant(delta);
      if (det != 0) {
        // Stretches the bisector by segment length times distance over det so the bend lands at
        // the offset distance from the next segment; when det is zero the scaling is skipped and
        // no division by zero happens.
        var factor = (segmentDelta.length() * distance) / det;
        delta = delta.scale(factor);
      }
      points.add(get(i).shift(delta));
    }

    // End position: perpendicular of last segment
    delta = segmentDelta.rotate90Degrees();
    delta = delta.length(distance);
    points.add(get(i).shift(delta));
    return new Waypoints(points);
  }

  private static PositionDelta angleBisector(PositionDelta a, PositionDelta b) {
    // Both deltas are brought to the same length so that neither outweighs the other in the sum or
    // difference below.
    a = a.length(1024);
    b = b.length(1024);
    var dot = a.dot(b);
    // A non-negative dot product means the directions differ by at most 90 degrees, and the sum of
    // their perpendiculars is used; otherwise the difference a - b is returned.
    if (dot >= 0) {
      var n = a.rotate90Degrees().add(b.rotate90Degrees());
      return n;
    }
    return a.minus(b);
  }

  /**
   * Rotates every point by the angle of the tail-to-head vector, scales it by zoom and moves it by
   * headPosition. Example: tail (0,0), head (10,0) gives cos 1 and sin 0, so point (-5,2) with
   * zoom 2 becomes (0,4).
   */
  public Waypoints similarityTransformation(double zoom, Position tailPosition, Position headPosition, int minLength) {
    PositionDelta delta = tailPosition.deltaTo(headPosition);
    double length = delta.length();
    // Returns null rather than a result when the vector is shorter than minLength, which also
    // keeps length away from zero in the divisions below.
    if (length < minLength) {
      return null;
    }
    double cos = delta.dx / length;
    double sin = delta.dy / length;
    // Coordinates are rounded to whole numbers after rotation and scaling, so small shapes lose
    // precision at low zoom.
    return new Waypoints(waypoints.stream()
            .map(point -> new Position(
                    headPosition.x + (int) Math.round(zoom * (cos * point.x - sin * point.y)),
                    headPosition.y + (int) Math.round(zoom * (sin * point.x + cos * point.y))))
            .collect(Collectors.toList()));
  }
}
