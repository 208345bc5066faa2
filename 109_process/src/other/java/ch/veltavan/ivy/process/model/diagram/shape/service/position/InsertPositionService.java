package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Calculates the position of new {@link DiagramShape} element. It ensures, the new element does not overlap with
 * an existing element (in case of hitting an diagram-edge the position is aligned to the edge)
 */
public class InsertPositionService {

  private final Diagram diagram;

  public InsertPositionService(Diagram diagram) {
    this.diagram = diagram;
  }

  /**
   * Compute the position for a new shape if added at {@code mousePos}.
   * Its position is aligned to a fixed grid.
   * @param mousePos the position of the mouse over the {@link Diagram}
   * @return aligned position where to place the new shape.
   * It is in the diagram coordinate-system, like the {@code mousePos}
   */
  public Position insertAt(Position mousePos) {
    // The snapped position is used only when no edge is hit. The edge lookup itself uses the raw
    // mouse position.
    Position at = GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);
    Optional<DiagramEdge> edgeAt = diagram.locate().edgeAt(mousePos);
    if (edgeAt.isEmpty()) {
      return freePositionAt(at);
    }
    return alignGridTo(edgeAt.get(), mousePos);
  }

  private static Position alignGridTo(DiagramEdge edge, Position mousePos) {
    var connector = edge.getConnector();
    if (connector instanceof SequenceFlow) {
      Waypoints waypoints = ((SequenceFlow) connector).getWaypoints();
      // On a straight horizontal edge, y is taken from the first waypoint so the shape sits on the
      // line; otherwise y is grid-rounded. x is handled the same way for vertical edges. This
      // branch never runs the overlap check in freePositionAt.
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
    // Edges that are not a SequenceFlow get plain grid snapping.
    return GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);
  }

  Position freePositionAt(Position candidate) {
    return freePositionAt(candidate, shape -> true);
  }

  public Position freePositionAt(Position candidate, Predicate<DiagramShape> filter) {
    Function<Position, Boolean> inUse = pos -> diagram.locate().shapesCenteredAt(pos).anyMatch(filter);
    // Steps diagonally by 16 px until no shape passing the filter has its center within 8 px.
    // Example: (100,100) taken gives (116,116).
    while (inUse.apply(candidate)) {
      candidate = candidate.shift(16, 16);
    }
    return candidate;
  }

}
