/*
 * Converts a label's absolute bounds into an arc-relative ArcLabelPosition and carries such a
 * position across edits of the arc's waypoints. getArcLabelPosition projects the label centre onto
 * the nearest segment. moveArcLabelPosition keeps labels on unchanged leading segments where they
 * are, shifts labels on unchanged trailing segments by the change in point count, and remaps
 * labels inside the edited stretch by proportional path length.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class ArcLabelPositionComputer
{

  private ArcLabelPositionComputer()
  {
  }

  /**
   * Calculates the ArcLabelPosition for the specified Waypoints & Bounds.
   * @param waypoints
   * @param bounds (where the arclabel is positioned)
   * @return the position of the label relative to the grid of the arc
   */
  static ArcLabelPosition getArcLabelPosition(Waypoints waypoints, Bounds bounds)
  {
    //look for segment closest to bounds
    int bestSegmentIndex = 0;
    double minimalDistance = Double.MAX_VALUE;
    for (int i = 0; i < waypoints.size()-1; i++)
    {
      Line line = waypoints.segmentLine(i);
      double distance = line.distanceTo(bounds);
      if (distance < minimalDistance)
      {
        bestSegmentIndex = i;
        minimalDistance = distance;
        // A distance of zero or less means the segment touches the bounds, so no later segment can
        // beat it.
        if (minimalDistance <= 0)
        {
          break;
        }
      }
    }
    Line line = waypoints.segmentLine(bestSegmentIndex);
    PositionDelta startEnd = line.deltaFromAtoB();
    Position center = bounds.getCenter();
    PositionDelta startCenter = line.getA().deltaTo(center);
    // The sign of this dot product tells on which side of A the centre's projection falls. Zero or
    // below puts the label before the start, so it is stored as ratio 0 with the offset measured
    // from A.
    double scalar = startEnd.dot(startCenter);
    if (scalar <= 0)
    {
      return new ArcLabelPosition(bestSegmentIndex, 0, startCenter);
    }
    PositionDelta endCenter = line.getB().deltaTo(center);
    if (startEnd.dot(endCenter) >= 0L)
    {
      return new ArcLabelPosition(bestSegmentIndex, 1, endCenter);
    }
    // Projection fraction strictly between 0 and 1. For example, A=(0,0), B=(10,0) and centre
    // (4,3) give scalar 40, lengthSquare 100, ratio 0.4 and offset (4-4, 3-0) = (0,3). The offset
    // components are truncated to int.
    double ratio = scalar / startEnd.lengthSquare();
    PositionDelta offset = new PositionDelta(startCenter.dx - (int)(ratio * startEnd.dx),
            startCenter.dy - (int)(ratio * startEnd.dy));
    return new ArcLabelPosition(bestSegmentIndex, ratio, offset);
  }

  /**
   * Moves an arc label from the old waypoint position to the new waypoint positions.
   * @param oldWaypoints the old way points
   * @param newWaypoints the new way points
   * @param oldArcLabelPosition the arc label position in the old way points
   * @return the moved ArcLabelPosition
   */
  static ArcLabelPosition moveArcLabelPosition(Waypoints oldWaypoints, Waypoints newWaypoints,
          ArcLabelPosition oldArcLabelPosition)
  {

    if (oldArcLabelPosition == null)
    {
      return null;
    }
    if (oldWaypoints == null)
    {
      return oldArcLabelPosition;
    }
    int index = Math.max(0, oldArcLabelPosition.getSegment());
    // Clamps a stale segment index into the old arc. With no segments the index ends at -1, and
    // the label is returned unchanged.
    index = Math.min(index, oldWaypoints.segments()-1);
    if (index < 0)
    {
      return oldArcLabelPosition;
    }
    double ratio = oldArcLabelPosition.getRatio();
    PositionDelta offset = oldArcLabelPosition.getOffset();

    // With the same waypoint count, segments map one-to-one, so only the offset is rotated to
    // follow the new direction of the label's segment.
    if (oldWaypoints.size() == newWaypoints.size())
    {
      PositionDelta newOffset = offset.rotate(oldWaypoints.segmentLine(index).deltaFromAtoB(),
              newWaypoints.segmentLine(index).deltaFromAtoB());
      return new ArcLabelPosition(index, ratio, new PositionDelta(newOffset.dx, newOffset.dy));
    }

    //find range of affected segments
    int ramStart = 0;
    while (oldWaypoints.size() > ramStart && newWaypoints.size() > ramStart
            && oldWaypoints.get(ramStart).equals(newWaypoints.get(ramStart)))
    {
      ramStart++;
    }
    // Steps back to the last shared leading waypoint, where the first changed segment starts.
    // Labels on earlier segments are untouched.
    ramStart = Math.max(0, ramStart - 1);
    if (index < ramStart)
    {
      return oldArcLabelPosition;
    }
    int ramEnd = oldWaypoints.size()-1;
    int ramEndNew = newWaypoints.size()-1;
    while (ramEnd >= 0 && ramEndNew >= 0
            && oldWaypoints.get(ramEnd).equals(newWaypoints.get(ramEndNew)))
    {
      ramEnd--;
      ramEndNew--;
    }
    // Both tail indexes now point at the first waypoint of the unchanged trailing run. For
    // example, old 5 and new 6 points sharing their last two give ramEnd 3 and ramEndNew 4, so a
    // label on segment 3 moves to segment 4.
    ramEnd = Math.min(oldWaypoints.size()-1, ramEnd + 1);
    ramEndNew = Math.min(newWaypoints.size()-1, ramEndNew + 1);
    if (index >= ramEnd)
    {
      return new ArcLabelPosition(index + ramEndNew - ramEnd, ratio, offset);
    }

    //find old/new length of affected segments
    if (ramStart < Math.min(ramEnd, ramEndNew))
    {
      double segLength = oldWaypoints.segmentLine(index).length();
      double oldLength0 = segLength * ratio;
      for (int i = ramStart; i < index; i++)
      {
        oldLength0 += oldWaypoints.segmentLine(i).length();
      }
      double oldLength = oldLength0 + segLength * (1-ratio);
      for (int i = index + 1; i < ramEnd; i++)
      {
        oldLength += oldWaypoints.segmentLine(i).length();
      }
      double newLength = 0;
      for (int i = ramStart; i < ramEndNew; i++)
      {
        newLength += newWaypoints.segmentLine(i).length();
      }
      // Scales the label's distance from waypoint ramStart by the ratio of new to old
      // edited-stretch length, so 30 of 100 becomes 60 of 200. With new segments of 50 and 80, the
      // walk below lands 10 into the second segment, giving ratio 0.125.
      double newLength0 = newLength * oldLength0 /oldLength;
      //look for this dest position in the new way points
      for (int newIndex = ramStart; newIndex < newWaypoints.size() - 1; newIndex++)
      {
        segLength = newWaypoints.segmentLine(newIndex).length();
        if (newLength0 <= segLength)
        {
          PositionDelta newOffset = offset.rotate(oldWaypoints.segmentLine(index).deltaFromAtoB(),
                  newWaypoints.segmentLine(newIndex).deltaFromAtoB());
          double newRatio = newLength0 / segLength;
          return new ArcLabelPosition(newIndex, newRatio, newOffset);
        }
        newLength0 -= segLength;
      }
      return oldArcLabelPosition;
    }
    return oldArcLabelPosition;
  }
}
