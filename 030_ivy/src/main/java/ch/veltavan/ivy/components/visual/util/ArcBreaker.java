/*
 * Splits an arc's waypoints where the arc crosses a bounds box. All the work happens in the
 * constructor: out arcs are scanned from the source forward, in arcs from the target backward. The
 * part on the bounds side is shifted by the negated top-left corner, so it is given relative to
 * the bounds. The crossing point is kept in absolute coordinates until getMovedIntersection
 * converts it.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class ArcBreaker
{
  /**
   * isInArc selects the scan direction; the getters only return what the constructor stored.
   */
  public ArcBreaker(Waypoints waypoints, Bounds bounds, boolean isInArc)
  {
    this.waypoints = waypoints;
    this.bounds = bounds;
    
    if (isInArc)
    {
      breakInArc();
    }
    else
    {
      breakOutArc();
    }
  }

  private void breakOutArc()
  {
    int lastIndex = waypoints.segments() -1;
    
    int segmentIndex = 0;
    boolean found = false;
    for (Line segment : waypoints.segmentLines())
    {
      // Stops at the first segment whose end leaves the bounds, or at the last segment, so a path
      // that stays inside still breaks at its end.
      if (!bounds.contains(segment.getB()) || segmentIndex == lastIndex)
      {
        Position intersectionFound = bounds.intersection(segment);
        if (intersectionFound != null)
        {
          intersectionPoint = intersectionFound;
        }
        found = true;
        break;
      }
      segmentIndex++;
    }
    // no segment to break at: leave the arc untouched
    if (!found)
    {
      return;
    }
    
    firstPart = waypoints.segmentsTo(segmentIndex);
    // Rotating the top-left delta by 180 degrees negates it, so this subtracts the bounds origin
    // from every point of the inside part.
    firstPart = firstPart.shift(bounds.getTopLeft().deltaFromOrigin().rotate180Degrees());
    secondPart = waypoints.segmentsFrom(segmentIndex);
    
    if (intersectionPoint == null)
    {
      // When the chosen segment has no intersection with the bounds, the arc's target is used as
      // the break point.
      intersectionPoint = waypoints.getTargetPosition();
    }
  }
  
  private void breakInArc()
  {
    int segmentIndex = waypoints.segments() -1;
    boolean found = false;
    for (Line segment : waypoints.reverse().segmentLines())
    {
      // On the reversed path, getB is the original segment's start; the scan stops there or at
      // index 0, the first segment.
      if (!bounds.contains(segment.getB()) || segmentIndex == 0)
      {
        Position intersectionFound = bounds.intersection(segment);
        if (intersectionFound != null)
        {
          intersectionPoint = intersectionFound;
        }
        found = true;
        break;
      }
      segmentIndex--;
    }
    // no segment to break at: leave the arc untouched
    if (!found)
    {
      return;
    }
    
    firstPart = waypoints.segmentsTo(segmentIndex);
    secondPart = waypoints.segmentsFrom(segmentIndex);
    secondPart = secondPart.shift(bounds.getTopLeft().deltaFromOrigin().rotate180Degrees());

    if (intersectionPoint == null)
    {
      // Falls back to the source end, mirroring the out-arc case.
      intersectionPoint = waypoints.getSourcePosition();
    }
  }
  
  public Position getMovedIntersection()
  {
    // Converts to bounds-relative coordinates; for example, intersection (130, 75) with bounds
    // left 100 and top 50 gives (30, 25).
    return new Position(intersectionPoint.x - bounds.getLeftX(), 
                        intersectionPoint.y - bounds.getTopY());
  }
  
  public Waypoints getFirstPart()
  {
    return firstPart;
  }
  
  public Waypoints getSecondPart()
  {
    return secondPart;
  }
  
  private Position intersectionPoint;
  private Waypoints firstPart;
  private Waypoints secondPart;
  private final Bounds bounds;
  private final Waypoints waypoints;
}
