/*
 * Gathers the node elements behind a set of diagram shapes, descending into every embedded diagram
 * they contain. getNodesOf first expands the shapes breadth-first with a queue, then maps each
 * collected shape to its element in that same order.
 */
package ch.veltavan.ivy.process.model.service.common;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * Collects and traverses all involved {@link DiagramShape}s, including those of embedded diagrams, and
 * their {@link NodeElement}s.
 */
public class BulkEditCollector {

  public static List<NodeElement> getNodesOf(Collection<DiagramShape> shapes) {
    return shapesToElements(getAllShapes(shapes));
  }

  private static List<DiagramShape> getAllShapes(Collection<DiagramShape> shapes) {
    List<DiagramShape> allShapes = new ArrayList<>();
    // The queue is FIFO, so the given shapes come first in their iteration order, followed level
    // by level by the contents of embedded diagrams; a shape that is given or reached twice is
    // listed twice.
    Queue<DiagramShape> shapesToTraverse = new LinkedList<>(shapes);
    while (!shapesToTraverse.isEmpty()) {
      DiagramShape diagramShape = shapesToTraverse.poll();
      allShapes.add(diagramShape);
      if (diagramShape instanceof EmbeddedDiagramShape) {
        Diagram embeddedDiagram = ((EmbeddedDiagramShape) diagramShape).getEmbeddedDiagram();
        shapesToTraverse.addAll(embeddedDiagram.getShapes());
      }
    }
    return allShapes;
  }

  private static List<NodeElement> shapesToElements(Collection<DiagramShape> shapes) {
    return shapes.stream().map(BulkEditCollector::nodeOf).collect(Collectors.toList());
  }

  private static NodeElement nodeOf(DiagramShape shape) {
    return shape.getElement();
  }
}
