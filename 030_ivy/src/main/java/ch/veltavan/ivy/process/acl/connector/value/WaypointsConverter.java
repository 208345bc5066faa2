/*
 * Converts between the model's Waypoints and java.awt.Polygon, copying the points one by one in
 * order so that a round trip keeps their sequence.
 */
package ch.veltavan.ivy.process.acl.connector.value;

import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

public class WaypointsConverter
{
  public static Waypoints fromLegacyPolygon(Polygon vertices)
  {
    List<Position> points = new ArrayList<>();
    // Bounded by npoints and not by the array length, because a Polygon's coordinate arrays can be
    // longer than the number of points in use.
    for (int i = 0; i < vertices.npoints; i++)
    {
      points.add(new Position(vertices.xpoints[i], vertices.ypoints[i]));
    }
    return new Waypoints(points);
  }
  
  public static Polygon toLegacyPolygon(Waypoints points)
  {
    Polygon vertices = new Polygon();
    for (Position point : points)
    {
      vertices.addPoint(point.getX(), point.getY());
    }
    return vertices;
  }
}
