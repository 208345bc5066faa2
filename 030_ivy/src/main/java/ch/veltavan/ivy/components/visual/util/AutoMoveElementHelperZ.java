/*
 * Works out where a node dropped onto a sequence flow should go and what must make room for it.
 * The constructor computes everything once: first the arc direction at the drop point, then a
 * reserved area around the drop point, then that area pushed clear of the source node. The getters
 * derive the new center, the shift for downstream nodes and the list of nodes to move from that
 * area and direction. Only EAST and SOUTH produce any shift or moved nodes; WEST and NORTH leave
 * the drop position as is and move nothing.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shifts subsequent fields of one arc into main arc direction 
 * until they do not overlap with the new inserted element using its
 * minimal inter sibling control*style*.
 */
public class AutoMoveElementHelperZ
{
  /**
   * Represents the different directions an arc can go.
   */
  private enum ARC_DIRECTION
  {
    NORTH,
    EAST,
    SOUTH,
    WEST
  }

  private final ElementStyle style;
  private final NodeElement newNode;
  private final SequenceFlow arc;

  /**
   * Set once in init; every later calculation switches on it to pick the axis.
   */
  private ARC_DIRECTION arcDirection;
  /**
   * Reserved area including margins; its center is the final node position and its bottom-right
   * corner is where the next node may start.
   */
  private Bounds newFieldArea;
  private final Position initialPosition;

  /**
   * @param arc the arc the new element is inserted on
   * @param newNodeToInsert the new element to insert
   * @param elementPosition the position the new element was dropped at
   * @param style
   */
  public AutoMoveElementHelperZ(SequenceFlow arc, NodeElement newNodeToInsert, Position elementPosition, ElementStyle style)
  {
    this.arc = arc;
    this.newNode = newNodeToInsert;
    this.style = style;
    this.initialPosition = elementPosition;
    // Direction must be known before the final position is computed, and the area must exist
    // before it is moved.
    init();
  }

  private void init()
  {
    this.arcDirection = getArcDirection(arc, initialPosition);
    calculateNewFieldArea();
    calculateFinalElementPosition();
  }

  private void calculateNewFieldArea()
  {
    Size newElementSize = this.style.getSize(newNode);
    // Each half extent is rounded up to the main grid and then doubled, so the area stays centered
    // on the drop point.
    int width = GridUtil.getNextMainGridSize(newElementSize.width / 2);
    int height = GridUtil.getNextMainGridSize(newElementSize.height / 2);
    newElementSize = new Size(width * 2, height * 2);

    Position topLeft = initialPosition.shift(PositionDelta.centerToTopLeft(newElementSize));
    newFieldArea = new Bounds(topLeft, newElementSize);

    int newElementHorizontalMargin = this.style.getNewElementHorizontalMargin();
    int newElementVerticalMargin = this.style.getNewElementVerticalMargin();
    // The margins widen the area so the neighbouring nodes keep a gap to the new node.
    newFieldArea = newFieldArea.grow(newElementVerticalMargin, newElementHorizontalMargin);
  }

  private void calculateFinalElementPosition()
  {
    Bounds sourceElementBound = getElementBoundExpandedToMainGrid(arc.getSource());
    if (sourceElementBound == null)
    {
      // Without a source bound, the area keeps its drop-centered position.
      return;
    }

    Position topLeft = newFieldArea.getTopLeft();
    switch (arcDirection)
    {
      case EAST:
        // Pushes the area past the source's right edge; for example, source left 100, width 60 and
        // area left 140 give an overlap of 20, moving the area to start at 160.
        int overlapX = (sourceElementBound.getLeftX() + sourceElementBound.getWidth()) - topLeft.x;
        if (overlapX > 0)
        {
          topLeft = topLeft.shiftX(overlapX);
        }
        break;

      case SOUTH:
        int overlapY = (sourceElementBound.getTopY() + sourceElementBound.getHeight()) - topLeft.y;
        if (overlapY > 0)
        {
          topLeft = topLeft.shiftY(overlapY);
        }
        break;
      
      // WEST and NORTH arcs keep the dropped position.
      default:
        break;
    }
    newFieldArea = newFieldArea.moveTopLeftTo(topLeft);
  }

  /**
   * Widens the shape bounds on each axis by the gap between its half extent and the next main grid
   * size from GridUtil; an axis already at that size is left unchanged.
   */
  static Bounds getElementBoundExpandedToMainGrid(NodeElement nodeElement)
  {
    DiagramShape shape = nodeElement.getParentProcess().getDiagram().getShape(nodeElement);
    Bounds bounds = shape.getBounds();

    int halfWidth = bounds.getWidth() / 2;
    int xDiffToMainGrid = GridUtil.getNextMainGridSize(halfWidth) - halfWidth;
    if (xDiffToMainGrid > 0)
    {
      bounds = bounds.grow(xDiffToMainGrid, 0);
    }

    int halfHeight = bounds.getHeight() / 2;
    int yDiffToMainGrid = GridUtil.getNextMainGridSize(halfHeight) - halfHeight;
    if (yDiffToMainGrid > 0)
    {
      bounds = bounds.grow(0, yDiffToMainGrid);
    }
    return bounds;
  }

  /**
   * @return final position of new element
   */
  public Position getElementPosition()
  {
    return newFieldArea.getCenter();
  }

  /**
   * Calculates the amount to move other elements in process flow.
   * 
   * @return {@link PositionDelta} to move other elements, or {@link PositionDelta#NO_DELTA} if no space between 
   *         new element and other elements has been established.
   */
  public PositionDelta getAmountToMoveSiblings()
  {
    // The target's grid-expanded bounds are compared with the area's bottom-right corner. For
    // example, area right 260 and target left 240 move siblings 20 east, while a target at 300
    // gives a negative delta and so NO_DELTA.
    Position minSiblingPosition = getMinimumStartPositionOfNextSibling();
    Bounds bound = getElementBoundExpandedToMainGrid(this.arc.getTarget());

    switch (arcDirection)
    {
      case EAST:
        int deltaX = minSiblingPosition.x - bound.getLeftX();
        if (deltaX > 0)
        {
          return new PositionDelta(deltaX, 0);
        }
        break;

      case SOUTH:
        int deltaY = minSiblingPosition.y - bound.getTopY();
        if (deltaY > 0)
        {
          return new PositionDelta(0, deltaY);
        }
        break;
      
      default:
        break;
    }
    return PositionDelta.NO_DELTA;
  }

  private Position getMinimumStartPositionOfNextSibling()
  {
    return newFieldArea.getBottomRight();
  }

  /**
   * Calculates the fields that should be moved after an new element was added to an arc.
   *
   * @return correct list of fields following inserted element
   */
  public List<NodeElement> getFieldsToMove()
  {
    List<NodeElement> fieldsToMove = new ArrayList<>();
    List<NodeElement> subsequentElements = getAllSubsequentElements();
    for (NodeElement zObject : subsequentElements)
    {
      // Keeps only the reachable nodes whose center lies beyond the drop point along the arc
      // direction.
      if (isElementAfterClickedPosition(zObject))
      {
        fieldsToMove.add(zObject);
      }
    }
    return fieldsToMove;
  }

  private List<NodeElement> getAllSubsequentElements()
  {
    List<NodeElement> distantProcessElements = new ArrayList<>();
    // Starts at the target, so the source is only collected if a loop leads back to it.
    collectAllFollowingElements(arc.getTarget(), distantProcessElements, new HashSet<>());
    return distantProcessElements;
  }

  private void collectAllFollowingElements(NodeElement processElement, List<NodeElement> allElements,
          Set<NodeElement> collectedElements)
  {
    // The visited set stops recursion on loops and keeps each node once in the result.
    if (collectedElements.contains(processElement))
    {
      return;
    }
    collectedElements.add(processElement);

    allElements.add(processElement);

    List<SequenceFlow> outgoing = processElement.getOutgoing();
    
    for (SequenceFlow sequenceFlow : outgoing)
    {
      NodeElement nodeElement = sequenceFlow.getTarget();
      // Flows without a target are skipped.
      if (nodeElement != null)
      {
        collectAllFollowingElements(nodeElement, allElements, collectedElements);
      }
    }

    // Boundary events of an activity are followed too, so nodes after them move along with the
    // activity.
    if (processElement instanceof Activity)
    {
      Activity activity = (Activity) processElement;
      List<BoundaryEvent> boundaryEvents = activity.boundary().events();
      for (BoundaryEvent boundaryEvent : boundaryEvents)
      {
        collectAllFollowingElements(boundaryEvent, allElements, collectedElements);
      }
      return;
    }
  }

  private boolean isElementAfterClickedPosition(NodeElement element)
  {
    DiagramShape shape = element.getParentProcess().getDiagram().getShape(element);
    Position center = shape.getBounds().getCenter();
    // The comparison is strict, so a node centered exactly at the drop coordinate stays put; WEST
    // and NORTH always return false.
    switch (arcDirection)
    {
      case EAST:
        if (center.getX() > initialPosition.x)
        {
          return true;
        }
        return false;

      case SOUTH:
        if (center.getY() > initialPosition.y)
        {
          return true;
        }
        return false;
      
      default:
        return false;
    }
  }

  /**
   * Uses the first segment that contains the drop point, or else the straight source-to-target
   * delta. The larger axis wins, and equal magnitudes go to the vertical axis: (50, -10) gives
   * EAST, (10, 10) gives SOUTH and (0, 0) gives SOUTH.
   */
  private static ARC_DIRECTION getArcDirection(SequenceFlow arc, Position initalPos)
  {
    Waypoints waypoints = arc.getNewWaypoints();
    PositionDelta diff = waypoints.segmentLines().stream()
      .filter(line -> line.contains(initalPos))
      .findFirst()
      .map(line -> line.deltaFromAtoB())
      .orElseGet(
      () -> waypoints.getSourcePosition().deltaTo(waypoints.getTargetPosition()));

    if (Math.abs(diff.dx) > Math.abs(diff.dy))
    {
      if (diff.dx >= 0) return ARC_DIRECTION.EAST;
      return ARC_DIRECTION.WEST;
    }
    else
    {
      if (diff.dy >= 0) return ARC_DIRECTION.SOUTH;
      return ARC_DIRECTION.NORTH;
    }
  }
}
