package ch.veltavan.ivy.process.model.connector;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.value.Waypoints;

/**
 * Reference to a connection between two elements of a process.
 */
public interface Connector extends HierarchicElement {

  /**
   * start of this connection
   * @return start of this connection
   */
  public NodeElement getSource();

  /**
   * end of this connection
   * @return end of this connection
   */
  public BaseElement getTarget();

  /**
   * waytpoints to pass by this connection
   * @return waytpoints to pass by this connection
   */
  public Waypoints getWaypoints();
  
  /**
   * new waypoints to pass by this connection if any available
   * @return new waypoints to pass by this connection
   */
  public default Waypoints getNewWaypoints() {
    return getWaypoints();
  }

  /**
   * update waypoints to pass by this connection
   * @param waypoints - new waypoints for this connection
   */
  public void setWaypoints(Waypoints waypoints);
  
  /**
   * graphical information about this connection
   * @return graphical information about this connection
   */
  public DiagramEdge getEdge();
  
}
