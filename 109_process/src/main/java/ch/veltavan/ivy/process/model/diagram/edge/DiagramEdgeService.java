/*
 * Answers connection questions for one shape and its node element: neighboring shapes, incoming
 * and outgoing edges, and new connections. Edges are found by mapping the element's connectors
 * onto the shape's diagram. A connector gets auto-bent only when its single straight segment would
 * run through a shape or along another edge.
 */
package ch.veltavan.ivy.process.model.diagram.edge;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.connector.Association;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DiagramEdgeService
{
  private final DiagramShape shape;
  private final NodeElement element;

  public DiagramEdgeService(DiagramShape shape, NodeElement element)
  {
    this.shape = shape;
    this.element = element;
  }

  /**
   * Sources of incoming flows come first, then targets of outgoing ones; the LinkedHashSet keeps
   * that order and holds a shape reached both ways only once.
   */
  public Set<DiagramShape> getNeighbors()
  {
    var neighbors = new LinkedHashSet<DiagramShape>();
    List<SequenceFlow> incoming = this.element.getIncoming();
    for (SequenceFlow sequenceFlow : incoming)
    {
      var sourceShape = this.shape.getDiagram().getShape(sequenceFlow.getSource());
      neighbors.add(sourceShape);
    }
    List<SequenceFlow> outgoing = this.element.getOutgoing();
    for (SequenceFlow sequenceFlow : outgoing)
    {
      var targetShape = this.shape.getDiagram().getShape(sequenceFlow.getTarget());
      neighbors.add(targetShape);
    }
    return neighbors;
  }

  /**
   * Returns null when the process creates no connector; otherwise the new connector may be
   * auto-bent before its edge is returned.
   */
  public DiagramEdge connectTo(DiagramShape otherShape)
  {
    var process = element.getParentProcess();
    var otherNode = process.search().pid(otherShape.getPid()).type(NodeElement.class).findOne();
    Connector connector = process.connections().connect(element, otherNode);
    if (connector == null)
    {
      return null;
    }
    autoBendConnector(connector);
    return connector.getEdge();
  }

  public List<DiagramEdge> getIncoming()
  {
    return mapToEdge(element.getIncoming());
  }

  public List<DiagramEdge> getOutgoing()
  {
    return mapToEdge(element.getOutgoing());
  }

  private List<DiagramEdge> mapToEdge(List<? extends Connector> connectors)
  {
    Diagram diagram = shape.getDiagram();
    return connectors.stream().map(connector -> diagram.getEdge(connector))
            .collect(Collectors.toList());
  }

  public static void autoBendConnector(Connector connector)
  {
    if (shouldAutoBend(connector))
    {
      connector.getEdge().autoBend();
    }
  }

  /**
   * Associations and edges with more than one segment are never bent. For one segment, its
   * midpoint is tested against every shape's bounds, then against the segment lines of all other
   * edges; a hit in either means the straight line overlaps something.
   */
  private static boolean shouldAutoBend(Connector connector)
  {
    if (connector instanceof Association || connector.getWaypoints().segments() > 1)
    {
      return false;
    }
    var diagram = connector.getEdge().getDiagram();
    var middle = connector.getWaypoints().segmentLine(0).middle();
    if (diagram.getShapes().stream().anyMatch(s -> s.getBounds().contains(middle)))
    {
      return true;
    }
    if (diagram.getEdges().stream().filter(e -> !e.equals(connector.getEdge()))
            .flatMap(e -> e.getWaypoints().segmentLines().stream())
            .anyMatch(l -> l.contains(middle)))
    {
      return true;
    }
    return false;
  }
}
