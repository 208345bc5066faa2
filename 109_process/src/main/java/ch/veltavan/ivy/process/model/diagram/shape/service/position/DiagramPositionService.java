/*
 * Answers hit tests against the diagram's current content: which edge passes through a point, and
 * which shapes have their center near a point. Each call scans the diagram's edges or shapes anew.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Line;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Optional;
import java.util.stream.Stream;

public class DiagramPositionService {

  private final Diagram diagram;
  public static final int GRID_SNAP_GRANULARITY_IN_PX = 8;

  public DiagramPositionService(Diagram diagram) {
    this.diagram = diagram;
  }

  /**
   * Returns the first edge in the diagram's edge order with a segment of its new waypoints
   * containing pos, so of two overlapping edges only one is reported.
   */
  public Optional<DiagramEdge> edgeAt(Position pos) {
    for (DiagramEdge edge : diagram.getEdges()) {
      for (Line line : edge.getConnector().getNewWaypoints().segmentLines()) {
        if (line.contains(pos)) {
          return Optional.of(edge);
        }
      }
    }
    return Optional.empty();
  }

  public Stream<DiagramShape> shapesCenteredAt(Position position) {
    return diagram.getShapes().stream()
            .filter(shape -> matches(position, shape.getBounds().getCenter()));
  }

  private boolean matches(Position position, Position center) {
    var xDiff = position.x - center.getX();
    var yDiff = position.y - center.getY();
    // The tolerance is strict on both axes: an xDiff of 7 matches, but 8 does not.
    if (Math.abs(xDiff) < GRID_SNAP_GRANULARITY_IN_PX && Math.abs(yDiff) < GRID_SNAP_GRANULARITY_IN_PX) {
      return true;
    }
    return false;
  }
}
