/*
 * Creates new process nodes through the node creator service, looks up their diagram shapes, and
 * returns a position service so callers can place each shape afterwards. Neighbours are also
 * connected from a lead shape. Boundary events are attached to the activity found behind a shape.
 * For both, the centre of the lead or activity shape becomes the reference point for relative
 * placement.
 */
package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.PositionService;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;

public class ShapeCreatorService {

  private final Diagram diagram;
  private final BaseProcess process;
  private final NodeCreatorService nodeService;

  public ShapeCreatorService(BaseProcess process, Diagram diagram, NodeCreatorService nodeCreatorService) {
    this.process = process;
    this.diagram = diagram;
    this.nodeService = nodeCreatorService;
  }

  /**
   * Creates a new element of the given type; its position can be set afterwards.
   */
  public PositionService<DiagramShape> shape(Class<? extends NodeElement> childToAdd) {
    NodeElement newNode = nodeService.element(childToAdd);
    // The node is created first and only then is its shape fetched from the diagram; the returned
    // service wraps that shape.
    return new PositionService<>(diagram.getShape(newNode));
  }

  /**
   * Creates a new element connected from the lead shape, positioned relative to it.
   */
  public RelativePositionService<DiagramShape> neighborOf(DiagramShape leadShape, Class<? extends NodeElement> childToAdd) {
    NodeElement newNode = nodeService.element(childToAdd);
    DiagramShape newShape = diagram.getShape(newNode);
    // The connection from the lead shape is made before any position is set, so the new shape is
    // already linked whatever placement follows.
    leadShape.edges().connectTo(newShape);
    return new RelativePositionService<>(newShape, leadShape.getBounds().getCenter());
  }

  /**
   * Attaches a new boundary event to the activity of the given shape.
   * @return relative position service or null
   */
  public RelativePositionService<BoundaryDiagramShape> boundaryEvent(DiagramShape throwingActivity, Class<? extends BoundaryEvent> boundaryType) {
    var activity = getActivityElement(throwingActivity);
    // A shape whose pid matches no Activity returns here, before any boundary event is created.
    if (activity == null)
      return null;
    BoundaryEvent newBoundary = nodeService.boundaryEvent(boundaryType, activity);
    BoundaryDiagramShape newShape = diagram.getShape(newBoundary);
    return new RelativePositionService<>(newShape, throwingActivity.getBounds().getCenter());
  }

  private Activity getActivityElement(DiagramShape throwingActivity) {
    // The shape is matched by its pid and restricted to Activity, so a shape of any other node
    // type yields null.
    return process.search().pid(throwingActivity.getPid()).type(Activity.class).findOneDeep();
  }
}
