/*
 * Reserves room in a process diagram for a new element placed on an existing sequence flow, and
 * works out how far the elements downstream of that flow must shift. The constructor does all the
 * layout work at once. It classifies the flow's direction from its waypoints, builds a rectangle
 * around the requested position sized from the style, and pushes that rectangle clear of the
 * flow's source. The public getters then only read that rectangle: one gives the new element's
 * centre, one the shift needed to clear the flow's target, and one the downstream elements lying
 * past the requested position. Only EAST and SOUTH flows produce a shift; NORTH and WEST leave
 * positions unchanged.
 */
package ch.veltavan.ivy.components.visual.util;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoMoveElementHelper {
  private ElementStyle style;
  private ZClass newZClass;
  private SequenceFlow arc;
  /**
   * Fixed in the constructor; selects which axis the field area and the sibling shifts act on.
   */
  private ARC_DIRECTION arcDirection;
  /**
   * Space claimed for the new element, including style margins; its centre is the element position
   * and its far edges mark where siblings may start.
   */
  private Rectangle newFieldArea;
  /**
   * Requested centre of the new element, kept unchanged so that downstream elements are compared
   * against this point even after the field area moves.
   */
  private int initialXPosition;
  private int initialYPosition;

  public AutoMoveElementHelper(SequenceFlow arc, ZClass newZClass,
          Position elementPosition, ElementStyle style) {
    this.arc = arc;
    this.newZClass = newZClass;
    this.style = style;
    this.initialXPosition = elementPosition.getX();
    this.initialYPosition = elementPosition.getY();
    init();
  }

  /**
   * Order matters: the direction must be known before the area is pushed off the source, and the
   * area must exist before it can be moved.
   */
  private void init() {
    arcDirection = getArcDirection(arc);
    calculateNewFieldArea();
    calculateFinalElementPosition();
  }

  private void calculateNewFieldArea() {
    Dimension newElementSize = getNewElementSize();
    // Half sizes are rounded up to the main grid so the area stays grid-aligned around its centre;
    // odd sizes first lose a pixel to integer division.
    int width = GridUtil.getNextMainGridSize(newElementSize.width / 2);
    int height = GridUtil.getNextMainGridSize(newElementSize.height / 2);
    // A zero-size rectangle at the centre, grown by the half sizes, leaves that centre unchanged.
    newFieldArea = new Rectangle(initialXPosition, initialYPosition, 0, 0);
    newFieldArea.grow(width, height);
    int newElementHorizontalMargin = style.getNewElementHorizontalMargin();
    int newElementVerticalMargin = style.getNewElementVerticalMargin();
    newFieldArea.grow(newElementVerticalMargin, newElementHorizontalMargin);
  }

  private Dimension getNewElementSize() {
    return style.getSize(newZClass);
  }

  /**
   * Only the top-left corner moves; the area's size stays as computed.
   */
  private void calculateFinalElementPosition() {
    Rectangle sourceElementBound = getElementBoundExpandedToMainGrid(arc.getSource());

    if (sourceElementBound == null) {
      return;
    }

    int locationX = (int) newFieldArea.getX();
    int locationY = (int) newFieldArea.getY();

    switch (arcDirection) {
    case EAST:
      // Example: a source expanded to x 96 and width 64 ends at 160, so an area starting at 150
      // gives overlap 10 and moves to 160, flush with the source's right edge.
      int overlapX = (int) ((sourceElementBound.getX() + sourceElementBound.getWidth()) - locationX);
      if (overlapX > 0) {
        locationX = (int) newFieldArea.getX() + overlapX;
      }
      break;
    case SOUTH:
      int overlapY = (int) ((sourceElementBound.getY() + sourceElementBound.getHeight()) - locationY);
      if (overlapY > 0) {
        locationY = (int) newFieldArea.getY() + overlapY;
      }
      break;
    default:
      // do nothing
    }

    newFieldArea.setLocation(locationX, locationY);
  }

  /**
   * Widens each half-dimension to the next main grid size so the box matches the grid layout used
   * for the new element. Rectangle.grow applies the difference to both sides, so the centre is
   * kept. For example, if half-width 15 rounds up to 24, each side grows by 9 and width 30 becomes
   * 48.
   */
  static Rectangle getElementBoundExpandedToMainGrid(NodeElement nodeElement) {
    DiagramShape shape = nodeElement.getParentProcess().getDiagram().getShape(nodeElement);
    Rectangle bounds = DiagramToAwtAdapter.toRectangle(shape.getBounds());

    int halfWidth = bounds.width / 2;
    int xDiffToMainGrid = GridUtil.getNextMainGridSize(halfWidth) - halfWidth;
    if (xDiffToMainGrid > 0) {
      bounds.grow(xDiffToMainGrid, 0);
    }
    int halfHeight = bounds.height / 2;
    int yDiffToMainGrid = GridUtil.getNextMainGridSize(halfHeight) - halfHeight;
    if (yDiffToMainGrid > 0) {
      bounds.grow(0, yDiffToMainGrid);
    }
    return bounds;
  }

  public Point getElementPosition() {
    int elementPositionX = newFieldArea.x + (newFieldArea.width / 2);
    int elementPositionY = newFieldArea.y + (newFieldArea.height / 2);
    return new Point(elementPositionX, elementPositionY);
  }

  /**
   * Returns how far siblings must move along the flow axis so that the target's grid-expanded box
   * starts at or after the area's far edge. Returns (0,0) when there is already room or when the
   * flow runs north or west.
   */
  public Point getAmountToMoveSiblings() {
    Point minSiblingPosition = getMinimumStartPositionOfNextSibling();
    Rectangle bound = getElementBoundExpandedToMainGrid(arc.getTarget());

    switch (arcDirection) {
    case EAST:
      int deltaX = minSiblingPosition.x - (int) bound.getX();
      if (deltaX > 0) {
        return new Point(deltaX, 0);
      }
      break;
    case SOUTH:
      int deltaY = minSiblingPosition.y - (int) bound.getY();
      if (deltaY > 0) {
        return new Point(0, deltaY);
      }
      break;
    default:
      // do nothing
    }
    return new Point();
  }

  private Point getMinimumStartPositionOfNextSibling() {
    int minXPosition = (int) (newFieldArea.x + newFieldArea.getWidth());
    int minYPosition = (int) (newFieldArea.y + newFieldArea.getHeight());
    return new Point(minXPosition, minYPosition);
  }

  /**
   * Candidates include the flow's target itself and everything reachable from it. Only those whose
   * centre lies beyond the requested position along the flow axis are kept.
   */
  public List<NodeElement> getFieldsToMove() {
    List<NodeElement> fieldsToMove = new ArrayList<>();
    List<NodeElement> subsequentElements = getAllSubsequentElements();
    for(NodeElement zObject: subsequentElements) {
      if (isElementAfterClickedPosition(zObject)) {
        fieldsToMove.add(zObject);
      }
    }
    return fieldsToMove;
  }

  private List<NodeElement> getAllSubsequentElements() {
    List<NodeElement> distantProcessElements = new ArrayList<>();
    collectAllFollowingElements(arc.getTarget(), distantProcessElements, new HashSet<>());
    return distantProcessElements;
  }

  /**
   * Depth-first walk. The visited set stops cycles in the flow graph from recursing forever and
   * keeps each element once, in first-visit order.
   */
  private void collectAllFollowingElements(NodeElement processElement, List<NodeElement> allElements,
          Set<NodeElement> collectedElements) {
    if (collectedElements.contains(processElement)) {
      return;
    }

    collectedElements.add(processElement);
    allElements.add(processElement);

    List<SequenceFlow> outgoing = processElement.getOutgoing();
    for (SequenceFlow sequenceFlow : outgoing) {
      NodeElement nodeElement = sequenceFlow.getTarget();
      if (nodeElement != null) {
        collectAllFollowingElements(nodeElement, allElements, collectedElements);
      }
    }

    // Boundary events attached to an activity are walked too, so their outgoing branches move with
    // it.
    if (processElement instanceof Activity) {
      Activity activity = (Activity) processElement;
      List<BoundaryEvent> boundaryEvents = activity.boundary().events();
      for (BoundaryEvent boundaryEvent : boundaryEvents) {
        collectAllFollowingElements(boundaryEvent, allElements, collectedElements);
      }
    } else {
      return;
    }
  }

  /**
   * The comparison is strict, so an element centred exactly on the requested coordinate is not
   * moved.
   */
  private boolean isElementAfterClickedPosition(NodeElement element) {
    DiagramShape shape = element.getParentProcess().getDiagram().getShape(element);
    Position center = shape.getBounds().getCenter();
    switch (arcDirection) {
      case EAST:
        if (center.getX() > initialXPosition) {
          return true;
        }
        return false;
      case SOUTH:
        if (center.getY() > initialYPosition) {
          return true;
        }
        return false;
    default:
      return false;
    }
  }

  /**
   * Horizontal wins only when it is strictly larger, so equal deltas count as vertical and zero
   * deltas count as positive. For example, dx 50 and dy -20 give EAST, dx 10 and dy 10 give SOUTH,
   * and identical points give SOUTH.
   */
  private static ARC_DIRECTION getArcDirection(SequenceFlow arc) {
    Waypoints waypoints = arc.getWaypoints();

    Position sourcePosition =  waypoints.getSourcePosition();
    Position targetPosition =  waypoints.getTargetPosition();
    int diffX = targetPosition.getX() - sourcePosition.getX();
    int diffY = targetPosition.getY() - sourcePosition.getY();

    if (Math.abs(diffX) > Math.abs(diffY)) {
        if (diffX >= 0) {
            return ARC_DIRECTION.EAST;
        } else {
            return ARC_DIRECTION.WEST;
        }
    } else {
        if (diffY >= 0) {
            return ARC_DIRECTION.SOUTH;
        } else {
            return ARC_DIRECTION.NORTH;
        }
    }
  }

  private static enum ARC_DIRECTION {
    NORTH,
    EAST,
    SOUTH,
    WEST;
}

}
