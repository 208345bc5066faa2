package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Allows to manipulate the boundary of a diagram shape
 *
 */
public class ShapeBoundaryEventService
{
  private final DiagramShape shape;
  private final NodeElement element;

  public ShapeBoundaryEventService(DiagramShape shape, NodeElement element)
  {
    this.shape = shape;
    this.element = element;
  }

  /**
   * Adds a boundary event to this shape.
   * @param eventToAdd the specific boundary event
   * @return the defining relative position where the boundary should be placed
   */
  public RelativePositionService<BoundaryDiagramShape> add(Class<? extends BoundaryEvent> eventToAdd)
  {
    // Creation is delegated to the diagram, and the returned service decides where the event is
    // placed.
    return shape.getDiagram().add().boundaryEvent(shape, eventToAdd);
  }

  /**
   * All current boundary events connected to this shape
   * @return all available boundary events
   */
  public List<BoundaryDiagramShape> events()
  {
    // Only Activity elements carry boundary events; any other element yields an empty list.
    if (element instanceof Activity)
    {
      return toShapes(((Activity) element).boundary().events());
    }
    return Collections.emptyList();
  }
  
  private List<BoundaryDiagramShape> toShapes(List<? extends BoundaryEvent> elements)
  {
    Diagram diagram = shape.getDiagram();
    // Each event is mapped to its shape in this shape's diagram, keeping the order of the
    // activity's event list.
    return elements.stream()
            .map(node -> diagram.getShape(node))
            .collect(Collectors.toList());
  }
  
  /**
   * Allows to determine if this shape can have boundary events
   * @return true if this shape can have boundaries
   */
  public boolean isBoundaryCapable()
  {
    // This uses the same test as events(), so a shape that is not capable always reports no
    // events.
    return element instanceof Activity;
  }

}
