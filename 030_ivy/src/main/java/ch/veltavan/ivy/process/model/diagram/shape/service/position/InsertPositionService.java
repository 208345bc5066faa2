package ch.veltavan.ivy.process.model.diagram.shape.service.position;

import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Identify a potentional overlapping free position if possible.
 * 
 * If inserted on a Connection, we correct the position to align
 * the inserted element the {@link SequenceFlow} which is clicked.  
 * 
 * If inserted in the open space of a diagram, we watch for other nodes
 * to avoid overlapping on layer.
 */
public class InsertPositionService
{

  private final Diagram diagram;

  public InsertPositionService(Diagram diagram)
  {
    this.diagram = diagram;
  }

  /**
   * Computes the insert position for an element: aligned to the
   * sequence flow at the given position, or else a free grid position.
   * 
   * @param mousePos - center of the element
   * @return the corrected center of the element
   */
  public Position insertAt(Position mousePos)
  {
    // Edge lookup uses the raw mouse position. The grid-rounded point is used only for free
    // placement.
    var at = GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);

    var edgeAt = diagram.locate().edgeAt(mousePos);
    if (edgeAt.isEmpty()) 
    {
      // avoid position collision in free layout
      return freePositionAt(at);
    }

    return alignGridTo(edgeAt.get(), mousePos);
  }

  /**
   * A straight horizontal flow fixes Y to the line and a straight vertical flow fixes X; any other
   * axis is rounded to the grid. Non-sequence-flow edges fall back to main-grid rounding.
   */
  private static Position alignGridTo(DiagramEdge edge, Position mousePos)
  {
    Connector connector = edge.getConnector();
    if (connector instanceof SequenceFlow)
    {
      SequenceFlow sequenceFlow = (SequenceFlow)connector;
      Waypoints waypoints = sequenceFlow.getWaypoints();
      
      if (waypoints.isStraightHorizontalLine()) { // follow horizontal flows
        mousePos = mousePos.moveToY(waypoints.get(0).getY());
      }
      else
      {
        var gridRoundedY = GridUtil.roundToGrid(mousePos.y);
        mousePos = mousePos.moveToY(gridRoundedY);
      }

      if (waypoints.isStraightVerticalLine()) { // follow vertical flows;
        mousePos = mousePos.moveToX(waypoints.get(0).getX());
      }
      else
      {
        var gridRoundedX = GridUtil.roundToGrid(mousePos.x);
        mousePos = mousePos.moveToX(gridRoundedX);
      }

      return mousePos;
    }
    return GridUtil.roundToMainGridOrHalfMainGridIfCloseEnough(mousePos);
  }
  
  Position freePositionAt(Position candidate)
  {
    return freePositionAt(candidate, shape -> true);
  }  

  /**
   * Shifts diagonally in 16-point steps while a shape matching the filter is centered at the
   * candidate. For example, (100,200) taken gives (116,216). Only shapes centered at the candidate
   * count as conflicts.
   */
  public Position freePositionAt(Position candidate, Predicate<DiagramShape> filter)
  {
    Function<Position, Boolean> inUse = (pos) -> diagram.locate().shapesCenteredAt(pos).anyMatch(filter);
    while (inUse.apply(candidate))
    {
      candidate = candidate.shift(16, 16); // shift diagonally until the position is free
    }
    return candidate;
  }
}
