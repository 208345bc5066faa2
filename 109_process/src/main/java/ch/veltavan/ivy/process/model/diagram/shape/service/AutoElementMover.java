/*
 * Computes where a node inserted onto an existing sequence flow should go, and which downstream
 * nodes must shift to make room for it. The constructor works out the flow's direction at the
 * clicked position. It then builds a grid-aligned, padded area centred there and pushes that area
 * clear of the flow's source for eastward or southward flows. Callers then read the corrected
 * centre, the offset to apply to the target, and the nodes reached from the flow's target that lie
 * beyond the click. Westward and northward flows leave the area unshifted and give no offset and
 * no nodes to move.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.GridUtil;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.SizeDefaults;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Line;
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
 * <p>Support class to move the elements that follows the enlargement of a new inserted element.</p>
 *
 * <ul>
 *     <li>Once the finalElement is constructed, {@link this#getElementPosition()} gives you the corrected
 *     final position of the new element.</li>
 *     <li>Then, the method {@link this#getFieldsToMove()} can be called to move every element
 *     that follows the inserted one.</li>
 * </ul>
 */
public class AutoElementMover {
    private final NodeElement newNode;
    private final SequenceFlow arc;
    /**
     * Set once in init; every later calculation switches on it, and only EAST and SOUTH lead to
     * any shift or move.
     */
    private ARC_DIRECTION arcDirection;
    /**
     * Padded area reserved for the new node; its centre and bottom-right corner are what
     * getElementPosition and getAmountToMoveSiblings read.
     */
    private Bounds newFieldArea;
    private final Position initialPosition;

    public AutoElementMover(SequenceFlow arc, NodeElement newNode, Position initialPosition) {
        this.arc = arc;
        this.newNode = newNode;
        this.initialPosition = initialPosition;
        // Runs in the constructor so both getters see computed state; direction must come first
        // because the position correction switches on it, and the area must exist before it is
        // shifted.
        this.init();
    }

    private void init() {
        this.arcDirection = getArcDirection(arc, initialPosition);
        calculateNewFieldArea();
        calculateFinalElementPosition();
    }

    private void calculateNewFieldArea() {
        var newElementSize = SizeDefaults.getSize(newNode);

        // Half of the default size is taken to the next main grid size and then doubled, so the
        // area stays centred on the initial position.
        var width = GridUtil.getNextMainGridSize(newElementSize.width / 2);
        var height = GridUtil.getNextMainGridSize(newElementSize.height / 2);

        newElementSize = new Size(width * 2, height * 2);
        var topLeft = initialPosition.shift(PositionDelta.centerToTopLeft(newElementSize));
        newFieldArea = new Bounds(topLeft, newElementSize);
        int grid = 32;
        // Adds a margin of 32 in both directions around the node's area before the overlap check
        // against the source.
        newFieldArea = newFieldArea.grow(grid, grid);
    }

    private void calculateFinalElementPosition() {
        var sourceElementBound = getElementBoundExpandedToMainGrid(arc.getSource());
        if (sourceElementBound == null) {
            return;
        }
        var topLeft = newFieldArea.getTopLeft();
        switch (arcDirection) {
            case EAST -> {
                // Overlap is the source's right edge minus the area's left edge; a right edge of
                // 200 and a left edge of 180 give 20, so the area moves 20 right and starts
                // exactly at the source's edge.
                var overlapX = (sourceElementBound.getLeftX() + sourceElementBound.getWidth()) - topLeft.x;
                if (overlapX > 0) {
                    topLeft = topLeft.shiftX(overlapX);
                }
            }
            case SOUTH -> {
                // Same check on the vertical axis, using the source's bottom edge against the
                // area's top edge.
                var overlapY = (sourceElementBound.getTopY() + sourceElementBound.getHeight()) - topLeft.y;
                if (overlapY > 0) {
                    topLeft = topLeft.shiftY(overlapY);
                }
            }
        }
        // For WEST and NORTH, or when nothing overlaps, topLeft is unchanged and the area stays
        // where it was.
        newFieldArea = newFieldArea.moveTopLeftTo(topLeft);
    }

    static Bounds getElementBoundExpandedToMainGrid(NodeElement nodeElement) {
        var shape = nodeElement.getParentProcess().getDiagram().getShape(nodeElement);
        var bounds = shape.getBounds();
        // extend the bounds such that the position is on a main grid
        var halfWidth = bounds.getWidth() / 2;
        // If the half width is 20 and the next main grid size is 32, the bounds grow by 12
        // horizontally; a half width already on the main grid gives 0 and no growth.
        var xDiffToMainGrid = GridUtil.getNextMainGridSize(halfWidth) - halfWidth;
        if (xDiffToMainGrid > 0) {
            bounds = bounds.grow(xDiffToMainGrid, 0);
        }
        var halfHeight = bounds.getHeight() / 2;
        var yDiffToMainGrid = GridUtil.getNextMainGridSize(halfHeight) - halfHeight;
        if (yDiffToMainGrid > 0) {
            bounds = bounds.grow(0, yDiffToMainGrid);
        }
        return bounds;
    }

    public Position getElementPosition() {
        return newFieldArea.getCenter();
    }

    /**
     * Compares the reserved area's far edge with the target's grid-expanded near edge along the
     * flow direction; EAST with the area's right edge at 400 and the target's left edge at 352
     * returns (48, 0). A target already far enough away, or a WEST or NORTH flow, gives NO_DELTA.
     */
    public PositionDelta getAmountToMoveSiblings() {
        var minSiblingPosition = getMinimumStartPositionOfNextSibling();
        var bound = getElementBoundExpandedToMainGrid(arc.getTarget());

        switch (arcDirection) {
            case EAST -> {
                var deltaX = minSiblingPosition.x - bound.getLeftX();
                if (deltaX > 0) {
                    return new PositionDelta(deltaX, 0);
                }
            }
            case SOUTH -> {
                var deltaY = minSiblingPosition.y - bound.getTopY();
                if (deltaY > 0) {
                    return new PositionDelta(0, deltaY);
                }
            }
        }
        return PositionDelta.NO_DELTA;
    }

    private Position getMinimumStartPositionOfNextSibling() {
        return newFieldArea.getBottomRight();
    }

    /**
     * Keeps those nodes reachable from the flow's target, the target included, whose centre lies
     * beyond the click along the flow direction; nodes behind the click, such as one reached by a
     * loop back, are not returned.
     */
    public List<NodeElement> getFieldsToMove() {
        var fieldsToMove = new ArrayList<NodeElement>();
        var subsequentElements = getAllSubsequentElements();
        for (NodeElement element : subsequentElements) {
            if (isElementAfterClickedPosition(element)) {
                fieldsToMove.add(element);
            }
        }
        return fieldsToMove;
    }

    private List<NodeElement> getAllSubsequentElements() {
        var distantProcessElements = new ArrayList<NodeElement>();
        // A fresh visited set for each call, so repeated calls see the current graph.
        collectAllFollowingElements(arc.getTarget(), distantProcessElements, new HashSet<>());
        return distantProcessElements;
    }

    // the process may be cyclic, so already collected elements are skipped
    private void collectAllFollowingElements(NodeElement processElement, List<NodeElement> allElements, Set<NodeElement> collectedElements) {
        if (collectedElements.contains(processElement)) {
            return;
        }
        // Marking before recursing stops cycles; the list gets each node once, in depth-first
        // pre-order, with outgoing targets before boundary events.
        collectedElements.add(processElement);
        allElements.add(processElement);
        var outgoing = processElement.getOutgoing();
        for (SequenceFlow sequenceFlow : outgoing) {
            var nodeElement = sequenceFlow.getTarget();
            // Flows without a target are skipped rather than recursed into.
            if (nodeElement != null) {
                collectAllFollowingElements(nodeElement, allElements, collectedElements);
            }
        }
        // Boundary events are not outgoing flows of the activity, so they and everything after
        // them are collected separately here.
        if (processElement instanceof Activity) {
            var boundaryEvents = ((Activity) processElement).boundary().events();
            for (BoundaryEvent boundaryEvent : boundaryEvents) {
                collectAllFollowingElements(boundaryEvent, allElements, collectedElements);
            }
        }
    }

    private boolean isElementAfterClickedPosition(NodeElement element) {
        var shape = element.getParentProcess().getDiagram().getShape(element);
        var center = shape.getBounds().getCenter();
        switch (arcDirection) {
            case EAST -> {
                // The comparison is strict, so an element centred exactly on the click is not
                // moved.
                if (center.getX() > this.initialPosition.x) {
                    return true;
                }
            }
            case SOUTH -> {
                if (center.getY() > this.initialPosition.y) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the segment of the flow's new waypoints that contains the click, falling back to the
     * whole source-to-target vector when none does. The larger axis wins, and equal magnitudes
     * pick the vertical axis; a zero component counts as positive. So dx 100 with dy -20 gives
     * EAST, and a zero delta gives SOUTH.
     */
    private static ARC_DIRECTION getArcDirection(SequenceFlow arc, Position initialPos) {
        var waypoints = arc.getNewWaypoints();
        PositionDelta diff = waypoints.segmentLines()
                .stream()
                .filter((line) -> line.contains(initialPos))
                .findFirst()
                .map(Line::deltaFromAtoB)
                .orElseGet(() -> waypoints.getSourcePosition().deltaTo(waypoints.getTargetPosition()));
        if (Math.abs(diff.dx) > Math.abs(diff.dy)) {
            if (diff.dx >= 0) {
                return ARC_DIRECTION.EAST;
            }
            return ARC_DIRECTION.WEST;
        } else {
            if (diff.dy >= 0) {
                return ARC_DIRECTION.SOUTH;
            }
            return ARC_DIRECTION.NORTH;
        }
    }

    private enum ARC_DIRECTION {
        NORTH, EAST, SOUTH, WEST
    }
}
