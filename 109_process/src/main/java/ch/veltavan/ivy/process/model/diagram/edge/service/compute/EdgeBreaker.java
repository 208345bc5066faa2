/*
 * Splits a connector's waypoints where they leave or enter a bounds. The constructor picks the
 * split segment and stores both parts and the crossing point, and the getters then return them.
 * For an outgoing arc the search runs forward from the source; for an incoming arc it runs
 * backward from the target. The part on the bounds side is shifted into coordinates relative to
 * the bounds' top-left corner.
 */
package ch.veltavan.ivy.process.model.diagram.edge.service.compute;

import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

public class EdgeBreaker
{
  private Position intersectionPoint;
  private Waypoints firstPart;
  private Waypoints secondPart;
  private final Bounds bounds;
  private final Waypoints waypoints;

  public EdgeBreaker(Waypoints waypoints, Bounds bounds, boolean isInArc)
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
    // Segments whose end lies inside the bounds are skipped, but the last segment (index m) is
    // always taken, so a split is found even when every point is inside.
    int m = waypoints.segments() - 1;
    int s = 0;
    for (Line segment : waypoints.segmentLines())
    {
      if (bounds.contains(segment.getB()) && s != m)
      {
        s++;
      }
      else
      {
        final Position ip = bounds.intersection(segment);
        if (ip!= null)
        {
          intersectionPoint = ip;
        }
        firstPart = waypoints.segmentsTo(s);
        // Subtracts the bounds' top-left from every point: with the corner at (200,100), the point
        // (250,130) becomes (50,30).
        firstPart = firstPart.shift(bounds.getTopLeft().deltaFromOrigin().rotate180Degrees());
        secondPart = waypoints.segmentsFrom(s);
        // Without a border crossing, the target end serves as the split point.
        if (this.intersectionPoint == null)
        {
          this.intersectionPoint = waypoints.getTargetPosition();
        }
        return;
      }
    }
  }

  private void breakInArc()
  {
    // Mirror of breakOutArc that walks from the last segment toward index 0; here the second part
    // gets the relative coordinates and the source end is the default.
    int s = waypoints.segments() - 1;
    for (Line segment : waypoints.reverse().segmentLines())
    {
      if (bounds.contains(segment.getB()) && s != 0)
      {
        s--;
      }
      else
      {
        final Position ip = bounds.intersection(segment);
        if (ip!= null)
        {
          intersectionPoint = ip;
        }
        firstPart = waypoints.segmentsTo(s);
        secondPart = waypoints.segmentsFrom(s);
        secondPart = secondPart.shift(bounds.getTopLeft().deltaFromOrigin().rotate180Degrees());
        if (this.intersectionPoint == null)
        {
          this.intersectionPoint = waypoints.getSourcePosition();
        }
        return;
      }
    }
  }

  /**
   * The crossing point relative to the bounds' top-left, in the same coordinates as the shifted
   * part.
   */
  public Position getMovedIntersection()
  {
    return new Position(
            this.intersectionPoint.x - bounds.getLeftX(),
            this.intersectionPoint.y - bounds.getTopY());
  }

  public Waypoints getFirstPart()
  {
    return firstPart;
  }

  public Waypoints getSecondPart()
  {
    return secondPart;
  }
}
