package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

/**
 * Builds the diagram view (shapes and edges) of the elements of a process model implementation.
 */
public interface DiagramAdapter {

  /**
   * @param node an element of the process
   * @return the shape of the element, null for null
   */
  public DiagramShape toShape(NodeElement node);

  /**
   * @param connector a connection of the process
   * @return the edge of the connection, null for null
   */
  public DiagramEdge toEdge(Connector connector);

}
