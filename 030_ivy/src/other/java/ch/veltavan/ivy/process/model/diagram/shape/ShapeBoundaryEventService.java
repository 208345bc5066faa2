/*
 * Lists and adds the boundary events attached to a shape. Only shapes whose element is an Activity
 * carry them. Listing maps each of the activity's boundary events to its shape in the shape's
 * diagram.
 */
package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ShapeBoundaryEventService {
  
  private DiagramShape shape;
  private NodeElement element;

  public ShapeBoundaryEventService(DiagramShape shape, NodeElement element) {
    this.shape = shape;
    this.element = element;
  }

  public RelativePositionService<BoundaryDiagramShape> add(Class<? extends BoundaryEvent> eventToAdd) {
    // Creation goes through the diagram, and the returned service places the new event relative to
    // its host shape.
    return shape.getDiagram().add().boundaryEvent(shape, eventToAdd);
  }

  public List<BoundaryDiagramShape> events() {
    if (element instanceof Activity) {
      return toShapes(((Activity)element).boundary().events());
    }
    // Any element that is not an Activity yields an empty immutable list.
    return Collections.emptyList();
  }

  private List<BoundaryDiagramShape> toShapes(List<? extends BoundaryEvent> elements) {
    Diagram diagram = shape.getDiagram();
    return elements.stream()
        .map(node -> (BoundaryDiagramShape) diagram.getShape(node))
        .collect(Collectors.toList());
  }

  public boolean isBoundaryCapable() {
    return element instanceof Activity;
  }
}
