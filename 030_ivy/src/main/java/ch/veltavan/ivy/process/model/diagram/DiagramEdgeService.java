package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdge;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Gives one diagram shape and its process node element a view of their edges and neighbors. Both
 * are used together, so they must describe the same node.
 */
public class DiagramEdgeService
{
  private DiagramShape shape;
  private NodeElement element;

  public DiagramEdgeService(DiagramShape shape, NodeElement element)
  {
    this.shape = shape;
    this.element = element;
  }

  /**
   * get all shapes that are directly connected to the current shape
   * @return the neighbor shapes
   */
  public Set<DiagramShape> getNeighbors()
  {
    Set<DiagramShape> neighbors = new LinkedHashSet<DiagramShape>();
    List<SequenceFlow> incoming = element.getIncoming();
    for (SequenceFlow sequenceFlow : incoming)
    {
      DiagramShape sourceShape = shape.getDiagram().getShape(sequenceFlow.getSource());
      neighbors.add(sourceShape);
    }
    List<SequenceFlow> outgoing = element.getOutgoing();
    for (SequenceFlow sequenceFlow : outgoing)
    {
      DiagramShape targetShape = shape.getDiagram().getShape(sequenceFlow.getTarget());
      neighbors.add(targetShape);
    }
    return neighbors;
  }

  /**
   * connect the diagram shape with another diagram shape
   * @param otherShape the target shape that should be connected
   * @return the diagram edge glyph that was created
   */
  public DiagramEdge connectTo(DiagramShape otherShape)
  {
    // The target node is looked up by the other shape's pid within this element's own process.
    ch.veltavan.ivy.process.model.BaseProcess process = element.getParentProcess();
    NodeElement otherNode = process.search().pid(otherShape.getPid()).type(NodeElement.class).findOne();
    Connector connector = process.connections().connect(element, otherNode);
    return shape.getDiagram().getEdge(connector);
  }

  /**
   * get all incoming diagram edges that connect this shape
   * @return all incoming diagram edges
   */
  public List<DiagramEdge> getIncoming()
  {
    return mapToEdge(element.getIncoming());
  }

  /**
   * get all outgoing diagram edges that break away from this shape
   * @return all outgoing diagram edges
   */
  public List<DiagramEdge> getOutgoing()
  {
    return mapToEdge(element.getOutgoing());
  }

  /**
   * The edges come back in the same order as the connectors.
   */
  private List<DiagramEdge> mapToEdge(List<? extends Connector> connectors)
  {
    Diagram diagram = shape.getDiagram();
    return connectors.stream().map(connector -> diagram.getEdge(connector)).collect(Collectors.toList());
  }
}
