package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Service to insert element on the diagram
 */
public class InsertPositionService {

  private final Diagram diagram;

  /**
   * @param diagram used for inserting
   */
  public InsertPositionService(Diagram diagram) {
    this.diagram = diagram;
  }

  /**
   * Finds the position to insert at for the given mouse position,
   * aligned to an edge under the mouse or else the first free position
   *
   * @param mousePos the mouse pos
   * @return the position an element should be inserted at
   */
  public Position insertAt(Position mousePos) {
    // The edge lookup uses the raw mouse position; this rounded position is used only when no edge
    // is hit.
    Position at = GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);
    Optional<DiagramEdge> edgeAt = diagram.locate().edgeAt(mousePos);
    if (edgeAt.isEmpty()) {
      return freePositionAt(at);
    }
    return alignGridTo(edgeAt.get(), mousePos);
  }

  /**
   * On a sequence flow, each axis snaps to the line's own coordinate when the line is straight
   * along it, so the element sits exactly on the line. Otherwise that axis is rounded to the grid.
   * Other connectors get the usual rounding.
   */
  private static Position alignGridTo(DiagramEdge edge, Position mousePos) {
    Connector connector = edge.getConnector();
    if (connector instanceof SequenceFlow sequenceFlow) {
      Waypoints waypoints = sequenceFlow.getWaypoints();
      if (waypoints.isStraightHorizontalLine()) {
        mousePos = mousePos.moveToY(waypoints.get(0).getY());
      } else {
        mousePos = mousePos.moveToY(GridUtil.roundToGrid(mousePos.y));
      }
      if (waypoints.isStraightVerticalLine()) {
        mousePos = mousePos.moveToX(waypoints.get(0).getX());
      } else {
        mousePos = mousePos.moveToX(GridUtil.roundToGrid(mousePos.x));
      }
      return mousePos;
    }
    return GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);
  }

  /**
   * Every shape counts as blocking here.
   */
  Position freePositionAt(Position candidate) {
    return freePositionAt(candidate, shape -> true);
  }

  /**
   * Finds the first free position from given mouse position where no shapes that pass the given filter are located
   *
   * @param candidate the starting position
   * @param filter on shapes
   * @return the position an element should be inserted at
   */
  public Position freePositionAt(Position candidate, Predicate<DiagramShape> filter) {
    // Only shapes centered exactly at the position block it; shapes that merely overlap it do not.
    var inUse = (Predicate<Position>)(pos -> diagram.locate().shapesCenteredAt(pos).anyMatch(filter));
    // Steps diagonally by 16 on both axes until no blocking shape is centered there, e.g. a taken
    // (100,100) moves on to (116,116), then (132,132).
    while (inUse.test(candidate)) {
      candidate = candidate.shift(16, 16);
    }
    return candidate;
  }

}
