/*
 * Wires a freshly placed node into the process flow. If the node lies on a connector, or its
 * previous element has an outgoing one, that connector is split: its first part is rerouted to the
 * new node, and a new edge continues from the node to the old target. Without such a connector,
 * the node is just linked to the previous element, if any. Optionally, downstream elements are
 * pushed aside first, and that push offset is reused to shift the split edge's remaining
 * waypoints.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.components.visual.DefaultArcComputer;
import ch.veltavan.ivy.components.visual.util.AutoMoveElementHelperZ;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.service.DiagramPositionService;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Adjusts the Layout of an inserted {@link NodeElement}
 */
public class LayoutUpdateService
{
  private final NodeElement inserted;
  private final NodeElement previousElement;
  /**
   * A null result is not remembered, so a failed lookup is repeated on every getConnector call.
   */
  private Connector connector;

  public LayoutUpdateService(NodeElement newNode)
  {
    this(newNode, null);
  }

  public LayoutUpdateService(NodeElement newNode, NodeElement previousElement)
  {
    inserted = newNode;
    this.previousElement = previousElement;
  }
  
  public void layout(boolean adjustElements, java.util.function.Function<List<?>, Object> selector)
  {
    // Must come first: it fills the connector field that moveFollowingElements and connectBetween
    // read directly.
    var flow = getConnector();
    // The center is taken before moveFollowingElements shifts the node, so the split point passed
    // to connectBetween is the original drop position, not the auto-aligned one.
    var center = inserted.getShape().getBounds().getCenter();
    var delta = new PositionDelta(0, 0);
    
    if (adjustElements)
    {
      delta = moveFollowingElements();      
    }
    
    if (flow != null)
    {
      connectBetween(center, selector, delta);
    }
    
    if (flow == null && previousElement != null)
    {
      // An annotation gets an edge from itself to the previous element; any other node becomes the
      // target of an edge from the previous element.
      if (inserted instanceof ProcessAnnotation)
      {
        inserted.getShape().edges().connectTo(previousElement.getShape());
      }
      else
      {
        previousElement.getShape().edges().connectTo(inserted.getShape());
      }
    }
    
  }

  public boolean insertedOnConnector()
  {
    if (getConnector() != null)
    {
      return true;
    }
    return false;
  }
  
  public Connector getConnector()
  {
    if (connector == null)
    {
      connector = findConnector(inserted, previousElement);
    }
    return connector;          
  }
  
  private static Connector findConnector(NodeElement inserted, NodeElement previousElement)
  {
    if (inserted != null && !(inserted instanceof ProcessAnnotation))
    {
      // A known predecessor wins over the drop position: its first outgoing connector is used even
      // if the node was not dropped on it.
      if (previousElement != null && !previousElement.getOutgoing().isEmpty())
      {
        return previousElement.getOutgoing().get(0);
      }
      
      var at = inserted.getShape().getBounds().getCenter();
      // Otherwise the connector whose edge lies under the node's center is used, or null if there
      // is none.
      var edge = new DiagramPositionService(inserted.getParentProcess().getDiagram()).edgeAt(at);
      if (edge.isEmpty())
      {
        return null;
      }
      return edge.get().getConnector();
    }
    return null;    
  }
  
  /**
   * moves all downstream elements
   */
  private PositionDelta moveFollowingElements()
  {
    if (!(connector instanceof SequenceFlow sequenceFlow))
    {
      return new PositionDelta(0, 0);
    }

    var center = inserted.getShape().getBounds().getCenter();
    var process = inserted.getParentProcess();
    var diagram = process.getDiagram();
      
    // Casts the parent process to ProcessZ. Its style feeds the helper that computes both the
    // aligned node position and the push amount for the siblings.
    var style = ((ProcessZ)process).internal().getStyle();
    var autoMoveElementHelper = new AutoMoveElementHelperZ(sequenceFlow, inserted, center, style);
    var autoMovedPos = autoMoveElementHelper.getElementPosition();
    var pointsToMoveSiblings = autoMoveElementHelper.getAmountToMoveSiblings();
    
    // Siblings move only on a positive push along either axis; a zero or negative delta leaves
    // them in place.
    if (pointsToMoveSiblings.dx > 0 || pointsToMoveSiblings.dy > 0)
    {
      var elementToMove = autoMoveElementHelper.getFieldsToMove();
      
      // Shifts the edges between two moved elements itself and returns their PIDs, which each
      // shape move then receives as the edges not to adjust.
      var notAdjustEdges = moveConnectors(pointsToMoveSiblings, elementToMove);
    
      for (var element : elementToMove)
      {
        diagram.getShape(element).move(pointsToMoveSiblings, notAdjustEdges);
      }
    }
    
      // push newly inserted node to the auto-aligned point
      var newNodeAdjust = new PositionDelta(autoMovedPos.x - center.getX(),
              autoMovedPos.y - center.getY());
      // The node is snapped to the helper's aligned point whether or not siblings moved. For
      // example, center (100,50) and aligned point (112,48) give a move of (12,-2).
      inserted.getShape().move(newNodeAdjust);
    
    return pointsToMoveSiblings;
  }
  
  private List<PID> moveConnectors(PositionDelta pointsToMoveSiblings, List<NodeElement> fieldsToMove)
  {
    // Find all connectors which have to been treated separately
    // when element and its connectors are moved in two steps.
    var allConnectors = new HashSet<SequenceFlow>();
    var includedConnectors = new HashSet<SequenceFlow>();
    for (var element : fieldsToMove)
    {
      // A connector between two moved elements is met twice: once as the outgoing connector of its
      // source and once as the incoming connector of its target. For moved A and B with A→B, the
      // second sighting puts A→B into includedConnectors.
      var elementConnectors = new ArrayList<>(element.getIncoming());
      elementConnectors.addAll(element.getOutgoing());
      for (var conn: elementConnectors)
      {
        if (allConnectors.contains(conn))
        {
          includedConnectors.add(conn);
        }
        else
        {
          allConnectors.add(conn);
        }
      }
    }
      
    // Move the inner connectors by the same delta the elements moved.
    includedConnectors.forEach(conn -> {
      var edge = conn.getEdge();
      edge.move(pointsToMoveSiblings);
    });
    
    // Connectors which must not be adjusted again when the shapes are moved
    var notAdjustEdges = includedConnectors.stream()
            .map(BaseElement::getPid)
            .collect(Collectors.toList());
    return notAdjustEdges;
  }
  
  private void connectBetween(Position center, java.util.function.Function<List<?>, Object> selector,
          PositionDelta delta)
  {
    // Color, waypoints and target are read before the reconnect below, which redirects this
    // connector to the inserted node.
    var color = connector.getEdge().color().getVar(); // keep the previous color
    var waypoints = connector.getWaypoints(); // keep the waypoints
    var target = connector.getTarget();
    
    var insertPos = center;

    int selectedArcSegment = connector.getEdge().getWaypoints().segmentOf(insertPos);
    // A result of -1 means the center lies on none of the edge's segments.
    if (selectedArcSegment == -1)
    {
      // fall-back to the first segment
      selectedArcSegment = 0;
    }

    // 1. keep segment part to the new node
    connector.getParentProcess().connections().reconnect(connector)
      .waypoints(waypoints.segmentsTo(selectedArcSegment))
      .userSelectable(selector)
      .to(inserted);
    
    // the remaining part can only be connected to a node
    if (!(target instanceof NodeElement))
    {
      // Without a node target, the connector ends at the inserted node and no continuing edge is
      // created.
      return;
    }

    // 2. reconnect the part after the new node to the last target
    var newEdge = inserted.getShape().edges().connectTo(((NodeElement)target).getShape());
    newEdge.color().setVar(color);

    // The continuing edge reuses the old waypoints from the selected segment to the last one. They
    // are shifted by the sibling push so they follow the moved elements, and their first point is
    // pinned to the original drop center.
    var wpNew = waypoints.segmentsBetween(selectedArcSegment, waypoints.segments() - 1);
    wpNew = wpNew.shift(delta);
    wpNew = wpNew.set(0, insertPos);
    newEdge.getConnector().setWaypoints(wpNew);

    layoutWaypoints(newEdge);
  }
  
  /**
   * Recomputes the new edge's route with the legacy arc computer, resolving the facade through the
   * root process's diagram.
   */
  private static void layoutWaypoints(DiagramEdge newEdge)
  {
    var zFacade = ((ProcessZ)newEdge.getDiagram().getProcess().getRootProcess().getDiagram()
            .getProcess()).internal().getZFacade();
    var arcComputer = new DefaultArcComputer(zFacade);
    arcComputer
            .repositionArc(newEdge.getConnector().getLegacyAPI().getZObject().getField())
            .execute();
  }
}
