package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Service operations for a {@link DiagramEdge}
 */
public class DiagramEdgeService {

  private DiagramShape shape;
  private NodeElement element;

  /**
   * @param shape shape element
   * @param element model element
   */
  public DiagramEdgeService(DiagramShape shape, NodeElement element) {
    this.shape = shape;
    this.element = element;
  }

  /**
   * @return the shapes connected to this shape by incoming or outgoing flows
   */
  public Set<DiagramShape> getNeighbors() {
    // Insertion order is kept, with incoming sources first and then outgoing targets. A shape
    // linked in both directions or by several flows appears only once.
    Set<DiagramShape> neighbors = new LinkedHashSet<>();

    List<SequenceFlow> incoming = element.getIncoming();
    for (SequenceFlow sequenceFlow : incoming) {
      DiagramShape sourceShape = shape.getDiagram().getShape(sequenceFlow.getSource());
      neighbors.add(sourceShape);
    }

    List<SequenceFlow> outgoing = element.getOutgoing();
    for (SequenceFlow sequenceFlow : outgoing) {
      DiagramShape targetShape = shape.getDiagram().getShape(sequenceFlow.getTarget());
      neighbors.add(targetShape);
    }

    return neighbors;
  }

  /**
   * Connect own shape to a given other shape. Parameter is a shape of the same Diagram.
   *
   * @param otherShape connect to this shape
   * @return the edge of the new connection
   */
  public DiagramEdge connectTo(DiagramShape otherShape) {
    // The other node is resolved by pid in this element's process, so otherShape must be in the
    // same process or the lookup finds nothing.
    ch.veltavan.ivy.process.model.Process process = element.getParentProcess();
    NodeElement otherNode =
            (NodeElement) process.search().pid(otherShape.getPid()).type(NodeElement.class)
                    .findOne();
    // The connector is created in the model first. The edge is then read back from the diagram for
    // that connector.
    Connector connector = process.connections().connect(element, otherNode);

    return shape.getDiagram().getEdge(connector);
  }

  /**
   * @return incoming edges
   */
  public List<DiagramEdge> getIncoming() {
    return mapToEdge(element.getIncoming());
  }

  /**
   * @return outgoing edges
   */
  public List<DiagramEdge> getOutgoing() {
    return mapToEdge(element.getOutgoing());
  }

  /**
   * The result has the same order and size as the connectors list, so an empty list gives an empty
   * list.
   */
  private List<DiagramEdge> mapToEdge(List<? extends Connector> connectors) {
    Diagram diagram = shape.getDiagram();
    return connectors.stream()
            .map(connector -> diagram.getEdge(connector))
            .collect(Collectors.toList());
  }

}
