package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

import java.util.ArrayList;

/**
 * A connector between elements
 */
public interface Connector extends HierarchicElement {

  /**
   * @return the connector edge
   */
  DiagramEdge getEdge();

  @Override
  default String getName() {
    return getEdge().getLabel().getText();
  }

  /**
   * @return the source of the connection
   */
  NodeElement getSource();

  /**
   * @return the target of the connection
   */
  BaseElement getTarget();

  /**
   * @return the waypoints of this connector
   */
  Waypoints getWaypoints();

  /**
   * @param waypoints the waypoints to set
   */
  void setWaypoints(Waypoints waypoints);
  
  /**
   * @return the new waypoints for this connector starting at the source shape's center
   * and ending in the target shape's center, or in the target position if the target is no node
   */
  default Waypoints getNewWaypoints() {
    // Copies the bend points so the current waypoints stay as they are. The source center goes
    // first and the end point last, e.g. bends b1, b2 give source center, b1, b2, target center.
    ArrayList<Position> points = new ArrayList<>(getWaypoints().getBendPositions());
    points.add(0, getSource().getShape().getBounds().getCenter());
    var target = getTarget();
    // A target that is not a node has no shape, so the target position of the current waypoints is
    // kept as the end point.
    if (target instanceof NodeElement node) {
      points.add(node.getShape().getBounds().getCenter());
    } else {
      points.add(getWaypoints().getTargetPosition());
    }
    return new Waypoints(points);
  }
  
}
