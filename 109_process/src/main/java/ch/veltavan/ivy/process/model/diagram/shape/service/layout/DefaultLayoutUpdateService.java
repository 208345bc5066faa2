package ch.veltavan.ivy.process.model.diagram.shape.service.layout;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.LayoutUpdateService;
import ch.veltavan.ivy.process.model.diagram.color.ColorVar;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.edge.service.compute.DefaultArcComputer;
import ch.veltavan.ivy.process.model.diagram.shape.service.AutoElementMover;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.DiagramPositionService;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;
import ch.veltavan.ivy.process.model.element.event.end.EndEvent;
import ch.veltavan.ivy.process.model.element.gateway.MultipleOutputsGateway;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The default update service adapts the layout to new elements.
 */
public class DefaultLayoutUpdateService implements LayoutUpdateService {

  /**
   * Never null. previousElement is null when built through the one-argument constructor.
   */
  private final NodeElement inserted;
  private final NodeElement previousElement;
  /**
   * Filled lazily by getConnector(). A null result is not cached, so the search runs again on
   * every call until a connector is found.
   */
  private Connector connector;

  public DefaultLayoutUpdateService(NodeElement newNode) {
    this(newNode, null);
  }

  public DefaultLayoutUpdateService(NodeElement newNode, NodeElement previousElement) {
    this.inserted = newNode;
    this.previousElement = previousElement;
  }

  /**
   * Layout moves the coordinates of all following elements, replaces existing connectors with new
   * {@link SequenceFlow sequence flows}
   * @param adjustElements whether the following elements are moved to make room for the inserted node
   */
  @Override
  public void layout(boolean adjustElements) {
    // Must run before moveFollowingElements(), which reads the connector field directly rather
    // than calling getConnector().
    Connector flow = getConnector();
    var newShape = inserted.getShape();
    Position center = newShape.getBounds().getCenter();
    var delta = new PositionDelta(0, 0);
    // Without adjustment the delta stays zero, so waypoints copied into the new edge are not
    // shifted.
    if (adjustElements) {
      delta = moveFollowingElements();
    }
    if (flow != null) {
      connectBetween(center, delta);
    }
    // With no connector found, the node is linked straight to previousElement. An annotation's
    // edge runs from the annotation to that element; any other node gets an edge from that element
    // to itself.
    if (flow == null && previousElement != null) {
      if (inserted instanceof ProcessAnnotation) {
        newShape.edges().connectTo(previousElement.getShape());
      } else {
        previousElement.getShape().edges().connectTo(newShape);
      }
    }
  }

  /**
   * @return true if the inserted node is placed onto an existing connector
   */
  @Override
  public boolean insertedOnConnector() {
    if (getConnector() != null) {
      return true;
    }
    return false;
  }

  @Override
  public Connector getConnector() {
    if (connector == null) {
      connector = findConnector(inserted, previousElement);
    }
    return connector;
  }

  /**
   * Find the connector on which the new element is placed
   * @param newNode the node that will be added to the process
   * @param previousElement the selected element in the editor while adding the new node. The new
   *        element is added afterwards.
   * @return flow connector
   */
  @SuppressWarnings("removal")
  private static Connector findConnector(NodeElement newNode, NodeElement previousElement) {
    if (newNode == null 
            || newNode instanceof ProcessAnnotation) {
      // can not insert annotation onto connector
      return null;
    }

    // Takes the first outgoing connector of the selected element. A MultipleOutputsGateway skips
    // this and falls through to the position-based search.
    if (previousElement != null && !previousElement.getOutgoing().isEmpty()
            && !(previousElement instanceof MultipleOutputsGateway)) {
      return previousElement.getOutgoing().get(0);
    }

    // Otherwise returns the connector whose edge passes through the new node's center, or null if
    // none does.
    Position at = newNode.getShape().getBounds().getCenter();
    Optional<DiagramEdge> edge = new DiagramPositionService(newNode.getParentProcess().getDiagram()).edgeAt(at);
    if (edge.isEmpty()) {
      return null;
    }
    return edge.get().getConnector();
  }

  private PositionDelta moveFollowingElements() {
    // Only a SequenceFlow triggers moving. Any other connector yields a zero delta and leaves the
    // inserted node where it is.
    if (!(connector instanceof SequenceFlow)) {
      return new PositionDelta(0, 0);
    }

    Position center = inserted.getShape().getBounds().getCenter();
    var process = inserted.getParentProcess();
    Diagram diagram = process.getDiagram();
    AutoElementMover mover = new AutoElementMover((SequenceFlow) connector, inserted, center);
    Position autoMovedPos = mover.getElementPosition();
    var pointsToMoveSiblings = mover.getAmountToMoveSiblings();

    // Siblings move only when at least one axis has a positive shift.
    if (pointsToMoveSiblings.dx > 0 || pointsToMoveSiblings.dy > 0) {
      List<NodeElement> elementToMove = mover.getFieldsToMove();
      // Connectors are moved before the shapes, and their ids are passed on so that moving a shape
      // does not shift those edges a second time.
      List<PID> notAdjustEdges = moveConnectors(pointsToMoveSiblings, elementToMove);
      for (NodeElement element : elementToMove) {
        diagram.getShape(element).move(pointsToMoveSiblings, notAdjustEdges);
      }
    }
    //move field only to final autoMove position
    PositionDelta newNodeAdjust = new PositionDelta(autoMovedPos.x - center.getX(), autoMovedPos.y - center.getY());
    inserted.getShape().move(newNodeAdjust);
    return pointsToMoveSiblings;
  }

  /**
   * Moves the connectors that lie between two of the given elements by a certain amount of points.
   * Each such connector is moved exactly once.
   * @param pointsToMoveSiblings amount to shift the connector
   * @param fieldsToMove list of elements to adjust
   * @return the ids of the moved connectors, whose edges must not be adjusted again
   */
  private List<PID> moveConnectors(PositionDelta pointsToMoveSiblings, List<NodeElement> fieldsToMove) {
    // A connector counts only when it is met twice, meaning both its ends are in fieldsToMove.
    // Connectors with only one end among the moved elements are left to the shape moves.
    Set<SequenceFlow> allConnectors = new HashSet<>();
    Set<SequenceFlow> includedConnectors = new HashSet<>();
    for (NodeElement element : fieldsToMove) {
      List<SequenceFlow> elementConnectors = new ArrayList<>(element.getIncoming());
      elementConnectors.addAll(element.getOutgoing());
      for (SequenceFlow conn : elementConnectors) {
        if (allConnectors.contains(conn)) {
          includedConnectors.add(conn);
        } else {
          allConnectors.add(conn);
        }
      }
    }
    includedConnectors.forEach(conn -> conn.getEdge().move(pointsToMoveSiblings));
    return includedConnectors.stream().map(BaseElement::getPid).collect(Collectors.toList());
  }

  /**
   * Splits the connector at the segment under the insert point. The existing flow is rerouted to
   * end at the inserted node, and a new edge carries the remaining segments on to the old target.
   */
  private void connectBetween(Position center, PositionDelta delta) {
    // Color, waypoints and target are read before reconnect(), which redirects the connector to
    // the inserted node.
    var color = connector.getEdge().color().getVar();
    var waypoints = connector.getWaypoints();
    BaseElement target = connector.getTarget();
    Position insertPos = center;
    int selectedArcSegment = connector.getEdge().getWaypoints().segmentOf(insertPos);
    // Falls back to the first segment.
    if (selectedArcSegment == -1) { // segment could not be identified
      selectedArcSegment = 0;
    }

    connector.getParentProcess().connections().reconnect(connector)
            .waypoints(waypoints.segmentsTo(selectedArcSegment))
            .to(inserted);

    // No follow-on edge is made when the old target is not a node or the inserted node is an
    // EndEvent. In that case the flow simply ends at the inserted node.
    if (!(target instanceof NodeElement) || (inserted instanceof EndEvent)) {
      return;
    }

    var targetShape = ((NodeElement) target).getShape();
    DiagramEdge newEdge = inserted.getShape().edges().connectTo(targetShape);
    newEdge.color().setVar(color);

    // The remaining segments are shifted by the siblings' delta so they follow the moved elements.
    // The first point is then replaced by the center passed in, before the arc is recomputed.
    var wpNew = waypoints.segmentsBetween(selectedArcSegment, waypoints.segments() - 1);
    wpNew = wpNew.shift(delta);
    wpNew = wpNew.set(0, insertPos);
    newEdge.getConnector().setWaypoints(wpNew);
    layoutWaypoints(newEdge);
  }

  /**
   * Calculates the points of an arc and sets these computed points on the edge.
   * @param newEdge the diagram edge to be updated
   */
  private static void layoutWaypoints(DiagramEdge newEdge) {
    Waypoints wp = new DefaultArcComputer(newEdge.getConnector()).repositionArc();
    newEdge.setWaypoints(wp);
  }
}
