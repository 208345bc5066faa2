/*
 * Describes a label's placement on a connector as a segment index, a ratio along that segment and
 * an offset, and keeps that placement when the route changes. getLabelPosition derives the
 * placement from the label bounds. moveLabelPosition maps an existing placement onto new
 * waypoints. It rotates the offset with its segment, and when points were added or removed it
 * keeps the label's proportional distance through the changed stretch of the route.
 */
package ch.veltavan.ivy.process.model.diagram.edge.service.compute;

import ch.veltavan.ivy.process.model.diagram.edge.EdgeLabelPosition;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class EdgeLabelPositionComputer
{
  private EdgeLabelPositionComputer() {}
  
  public static EdgeLabelPosition getLabelPosition(Waypoints waypoints, Bounds bounds)
  {
    int bestSegmentIndex = 0;
    double minimalDistance = Double.MAX_VALUE;
   
    // Picks the segment nearest to the label bounds; on ties the first one wins, and a distance of
    // zero ends the search.
    for (int i = 0; i < waypoints.size() - 1; i++)
    {
      Line line = waypoints.segmentLine(i);
      final double distance = line.distanceTo(bounds);
      if (distance < minimalDistance)
      {
        bestSegmentIndex = i;
        minimalDistance = distance;
        if (minimalDistance <= 0)
        {
          // you cannot get nearer than 0
          break;
        }
      }
    }
    Line line = waypoints.segmentLine(bestSegmentIndex);
    PositionDelta startEnd = line.deltaFromAtoB();
    Position center = bounds.getCenter();
    PositionDelta startCenter = line.getA().deltaTo(center);
    // Projects the label centre onto the segment: at or before A gives ratio 0 with the offset
    // from A, at or past B gives ratio 1 with the offset from B.
    double scalar = startEnd.dot(startCenter);
    if (scalar <= 0)
    {
      return new EdgeLabelPosition(bestSegmentIndex, 0, startCenter);
    }
    
    PositionDelta endCenter = line.getB().deltaTo(center);
    if (startEnd.dot(endCenter) >= 0)
    {
      return new EdgeLabelPosition(bestSegmentIndex, 1, endCenter);
    }

    // Example: segment (0,0) to (100,0) and centre (30,20). The dot product 3000 divided by the
    // squared length 10000 gives ratio 0.3, and the offset is (30-30, 20-0) = (0,20), the part
    // perpendicular to the segment.
    double ratio = scalar / startEnd.lengthSquare();
    PositionDelta offset = new PositionDelta(
            startCenter.dx - (int)(ratio * startEnd.dx), 
            startCenter.dy - (int)(ratio * startEnd.dy));
    return new EdgeLabelPosition(bestSegmentIndex, ratio, offset);
  }
  
  public static EdgeLabelPosition moveLabelPosition(Waypoints oldWaypoints, Waypoints newWaypoints, EdgeLabelPosition oldArcLabelPosition)
  {
    if (oldArcLabelPosition == null)
    {
      return null;
    }
    if (oldWaypoints == null)
    {
      return oldArcLabelPosition;
    }
    // Clamps the stored segment into the old route's range; an old route without segments leaves
    // the index negative and the label unchanged.
    int index = Math.max(
            0, 
            oldArcLabelPosition.segment());
    index = Math.min(
            index, 
            oldWaypoints.segments() - 1);
    if (index < 0)
    {
      return oldArcLabelPosition;
    }
    double ratio = oldArcLabelPosition.ratio();
    PositionDelta offset = oldArcLabelPosition.offset();
    // With equal point counts the segment and ratio stay, and the offset turns from the old
    // segment's direction to the new one.
    if (oldWaypoints.size() == newWaypoints.size())
    {
      PositionDelta newOffset = offset.rotate(oldWaypoints.segmentLine(index).deltaFromAtoB(), newWaypoints.segmentLine(index).deltaFromAtoB());
      return new EdgeLabelPosition(index, ratio, new PositionDelta(newOffset.dx, newOffset.dy));
    }
    
    // find ramification points
    int ramStart = 0;
    // Counts the leading points both routes share; ramStart becomes the last shared point, so a
    // label on an earlier segment is unaffected.
    while ((oldWaypoints.size() > ramStart)
            && (newWaypoints.size() > ramStart)
            && (oldWaypoints.get(ramStart).equals(newWaypoints.get(ramStart))))
    {
      ramStart++;
    }
    ramStart = Math.max(0, ramStart - 1);
    if (index < ramStart)
    {
      return oldArcLabelPosition;
    }
    
    int ramEnd = oldWaypoints.size() - 1;
    int ramEndNew = newWaypoints.size() - 1;
    // Walks both routes back from their ends over the shared tail; ramEnd and ramEndNew then index
    // the first shared trailing point in each route.
    while ((ramEnd >= 0)
            && (ramEndNew >= 0)
            && oldWaypoints.get(ramEnd).equals(newWaypoints.get(ramEndNew)))
    {
      ramEnd--;
      ramEndNew--;
    }
    ramEnd = Math.min(oldWaypoints.size() - 1, ramEnd + 1);
    ramEndNew = Math.min(newWaypoints.size() - 1, ramEndNew + 1);
    // A label in the unchanged tail keeps its ratio and offset, and its index shifts by the
    // difference in point counts.
    if (index >= ramEnd)
    {
      return new EdgeLabelPosition(index + ramEndNew - ramEnd, ratio, offset);
    }
    
    if (ramStart < Math.min(ramEnd, ramEndNew))
    {
      // Measures the label's distance from ramStart along the old changed stretch (oldLength0) and
      // that stretch's full length, so the same fraction can be placed on the new stretch.
      double segLength = oldWaypoints.segmentLine(index).length();
      double oldLength0 = segLength * ratio;
      for (int i = ramStart; i < index; i++)
      {
        oldLength0 += oldWaypoints.segmentLine(i).length();
      }
      double oldLength = oldLength0 + segLength * (1 - ratio);
      for (int i = index + 1; i < ramEnd; i++)
      {
        oldLength += oldWaypoints.segmentLine(i).length();
      }
  
      double newLength = 0;
      for (int i = ramStart; i < ramEndNew; i++)
      {
        newLength += newWaypoints.segmentLine(i).length();
      }
      // Example: an old stretch of 200 with the label at 50, and a new stretch of 400, gives 100.
      // With new segments of 80 and 120 this lands on the second one at ratio 20/120, about 0.17.
      double newLength0 = newLength * oldLength0 / oldLength;
      
      for (int newIndex = ramStart; newIndex < newWaypoints.size() - 1; newIndex++)
      {
        segLength = newWaypoints.segmentLine(newIndex).length();
        if (newLength0 <= segLength)
        {
          PositionDelta newOffset = offset.rotate(oldWaypoints.segmentLine(index).deltaFromAtoB(), newWaypoints.segmentLine(newIndex).deltaFromAtoB());
          double newRatio = newLength0 / segLength;
          return new EdgeLabelPosition(newIndex, newRatio, newOffset);
        }
        newLength0 -= segLength;
      }
      // this code shall never be reached
      return oldArcLabelPosition;
    }
    
    // chain of branches are fully different ==> do nothing
    return oldArcLabelPosition;
  }

}
