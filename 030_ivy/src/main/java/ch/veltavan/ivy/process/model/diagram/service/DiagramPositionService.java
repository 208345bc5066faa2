/*
 * Finds which diagram elements lie under a position: the first edge, in diagram order, with a
 * connector segment that contains the point, and every shape whose bounds center is close to it.
 * Both methods read the diagram given at construction on each call, so they see its current edges
 * and shapes.
 */
package ch.veltavan.ivy.process.model.diagram.service;

import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;

import java.util.Optional;
import java.util.stream.Stream;

public class DiagramPositionService {

  private final Diagram diagram;

  public DiagramPositionService(Diagram diagram) {
    this.diagram = diagram;
  }

  public Optional<DiagramEdge> edgeAt(Position pos) {
    for (var edge : diagram.getEdges()) {
      var lines = edge.getConnector().getNewWaypoints().segmentLines();
      for (var line : lines) {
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
    final int clickRange = 8;
    int xDiff = position.x - center.getX();
    int yDiff = position.y - center.getY();
    // The check is strict on both axes, so the center must be less than 8 away in x and in y. For
    // a click at (100,100), a center at (107,93) matches, but one at (108,100) does not.
    if (Math.abs(xDiff) < clickRange && Math.abs(yDiff) < clickRange) {
      return true;
    }
    return false;
  }
}
