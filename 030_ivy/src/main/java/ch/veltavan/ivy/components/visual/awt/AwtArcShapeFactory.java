/*
 * Builds the AWT shapes drawn at the two ends of a diagram arc: an arrow head placed along the
 * arc's last segment, and a small circle at the tail of message flows. Every case without a shape
 * returns one shared empty polygon.
 */
package ch.veltavan.ivy.components.visual.awt;

import ch.veltavan.ivy.components.ArcType;
import ch.veltavan.ivy.components.visual.ArcVisualAttr;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class AwtArcShapeFactory
{
  private static final Polygon NONE = new Polygon();
  /**
   * Three-point arrow template with its tip at the origin and both arms pointing back along
   * negative x; createHead maps it onto the last segment.
   */
  private static final Waypoints SIMPLE = new Waypoints(new Position(-700, 350), Position.ORIGIN, new Position(-700, -350));
  
  private AwtArcShapeFactory()
  {
  }
  
  public static Shape createHead(ArcVisualAttr arc)
  {
    Waypoints waypoints = arc.getWaypoints();
    if (waypoints == null)
    {
      return NONE;
    }
    Position headPosition = waypoints.getTargetPosition();
    // Second-to-last waypoint, so the head follows the direction of the final segment.
    Position tailPosition = waypoints.get(waypoints.size()-2);
    if (arc.getType() == ArcType.ANNOTATION)
    {
      return NONE;
    }
    Waypoints tip = SIMPLE.similarityTransformation(0.01d, tailPosition, headPosition, 8);
    if (tip == null)
    {
      return NONE;
    }
    return DiagramToAwtAdapter.toPolygon(tip);
  }

  public static Shape createTail(ArcVisualAttr arc)
  {
    if (arc.getType() != ArcType.MESSAGE_FLOW)
    {
      return NONE;
    }
    Position tailPosition = arc.getTailPosition();
    if (tailPosition == null)
    {
      return NONE;
    }
    return new Ellipse2D.Double(tailPosition.x - 3, tailPosition.y - 3, 6, 6);
  }
  
}
