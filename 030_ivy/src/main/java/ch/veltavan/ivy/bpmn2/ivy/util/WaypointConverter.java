/*
 * Copies connector waypoints between ivy SequenceFlow objects and BPMN diagram edges. Connectors
 * that are not a SequenceFlow are skipped in both directions. On export, integer positions become
 * float points. On import, float points are rounded and shifted by a position delta.
 */
package ch.veltavan.ivy.bpmn2.ivy.util;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.dd.dc.Point;

public class WaypointConverter
{

  public static void copyWaypoints(Connector fromIvyFlow, BPMNEdge toBpmEdge)
  {
    if (fromIvyFlow instanceof SequenceFlow)
    {
      Waypoints waypoints = ((SequenceFlow) fromIvyFlow).getWaypoints();
      // Points are appended to the edge's existing waypoint list, which is not cleared first.
      waypoints.forEach(point -> toBpmEdge.getWaypoint().add(toBpmPoint(point)));
    }
  }

  public static void copyWaypoints(BPMNEdge fromBpmEdge, Connector toIvyConnector, PositionDelta delta)
  {
    if (toIvyConnector instanceof SequenceFlow)
    {
      SequenceFlow ivyFlow = (SequenceFlow) toIvyConnector;
      List<Position> points = toIvyPoints(fromBpmEdge.getWaypoint());
      // Fewer than two points would not define a path, so in that case the flow keeps its current
      // waypoints.
      if (points.size() >= 2)
      {
        ivyFlow.setWaypoints(new Waypoints(points).shift(delta));
      }
    }
  }

  public static List<Position> toIvyPoints(List<Point> bpmPoints)
  {
    List<Position> positions = new ArrayList<>();
    for (Point point : bpmPoints)
    {
      // Coordinates are rounded to the nearest integer, so 10.5 becomes 11 and 10.4 becomes 10.
      positions.add(new Position(Math.round(point.getX()), Math.round(point.getY())));
    }
    return positions;
  }

  private static Point toBpmPoint(Position point)
  {
    Point bpmPoint = BpmFactory.DRAW.createPoint();
    bpmPoint.setX(point.getX());
    bpmPoint.setY(point.getY());
    return bpmPoint;
  }

}
