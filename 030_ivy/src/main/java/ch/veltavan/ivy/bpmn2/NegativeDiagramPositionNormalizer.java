/*
 * Moves a diagram's shapes and edge waypoints so that no coordinate stays negative, changing the
 * elements in place. findDiagramStart scans shape bounds and waypoints for the smallest x and y,
 * ignoring positive values, and shiftToZero subtracts that offset from every bound and waypoint.
 */
package ch.veltavan.ivy.bpmn2;

import java.awt.Point;
import java.util.List;

import org.eclipse.dd.dc.Bounds;
import org.eclipse.dd.di.DiagramElement;
import org.eclipse.dd.di.Edge;
import org.eclipse.dd.di.Shape;

/**
 * BPMN diagrams can have negative positions. Shifts all shapes and edge waypoints
 * so that the diagram starts at zero.
 */
public class NegativeDiagramPositionNormalizer
{
  public static void normalizeToZero(List<DiagramElement> diagramElements)
  {
    // The start must be found before shifting, because shifting rewrites the coordinates that the
    // scan reads.
    Point diagramStart = findDiagramStart(diagramElements);
    shiftToZero(diagramElements, diagramStart);
  }

  private static void shiftToZero(List<DiagramElement> diagramElements, Point negativeDiagramStart)
  {
    // When nothing is negative the offset is (0,0) and the elements are left unchanged.
    if (new Point(0, 0).equals(negativeDiagramStart)) {
      return;
    }
    for (DiagramElement element : diagramElements) {
      if (element instanceof Shape shape) {
        Bounds bounds = shape.getBounds();
        if (bounds == null) {
          continue;
        }
        // Subtracting a negative minimum moves elements right; for example, x = -40 with start x
        // -50 becomes 10.
        bounds.setX(bounds.getX() - negativeDiagramStart.x);
        bounds.setY(bounds.getY() - negativeDiagramStart.y);
      }
      else if (element instanceof Edge edge) {
        List<org.eclipse.dd.dc.Point> waypoints = edge.getWaypoint();
        for (org.eclipse.dd.dc.Point point : waypoints) {
          point.setX(point.getX() - negativeDiagramStart.x);
          point.setY(point.getY() - negativeDiagramStart.y);
        }
      }
    }
  }

  private static Point findDiagramStart(List<DiagramElement> elements)
  {
    // Starting at zero means positive coordinates never lower the start.
    int topX = 0;
    int topY = 0;
    for (DiagramElement element : elements) {
      if (element instanceof Shape shape) {
        Bounds shapeBounds = shape.getBounds();
        if (shapeBounds == null) {
          continue;
        }
        // The cast truncates toward zero, so -12.7 becomes -12 and that shape ends at -0.7 after
        // the shift.
        int y = (int)shapeBounds.getY();
        int x = (int)shapeBounds.getX();
        if (y < topY) {
          topY = y;
        }
        if (x < topX) {
          topX = x;
        }
      }
      else if (element instanceof Edge edge) {
        for (org.eclipse.dd.dc.Point point : edge.getWaypoint()) {
          if (topX > point.getX()) {
            topX = (int)point.getX();
          }
          if (topY > point.getY()) {
            topY = (int)point.getY();
          }
        }
      }
    }
    return new Point(topX, topY);
  }

}
