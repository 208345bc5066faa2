/*
 * Diagram node with a shape and incoming and outgoing sequence flows, which also has a parent in
 * the process hierarchy and documentation.
 */
package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.Documented;

import java.util.List;

public interface NodeElement extends HierarchicElement, Documented {

  DiagramShape getShape();

  List<SequenceFlow> getOutgoing();
  List<SequenceFlow> getIncoming();

  boolean isConnectedTo(NodeElement dest);

}
