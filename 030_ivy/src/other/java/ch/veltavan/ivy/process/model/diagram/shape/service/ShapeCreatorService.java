package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.PositionService;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;

/**
 * Model Shape Service with the ability to create and add a new {@link DiagramShape}
 */
public class ShapeCreatorService
{

  /**
   * Used only to look up the activity for boundary events; shapes come from the diagram.
   */
  private final ch.veltavan.ivy.process.model.Process process;
  private final Diagram diagram;
  private final NodeCreatorService nodeService;

  public ShapeCreatorService(ch.veltavan.ivy.process.model.Process process, Diagram diagram, NodeCreatorService nodeCreatorService)
  {
    this.process = process;
    this.diagram = diagram;
    this.nodeService = nodeCreatorService;
  }

  /**
   * Adds a new Diagram Element to the diagram.
   *
   * @param childToAdd
   * @return service to place the diagram shape
   */
  public PositionService<DiagramShape> shape(Class<? extends NodeElement> childToAdd)
  {
    NodeElement newNode = nodeService.element(childToAdd);
    return new PositionService<>(diagram.getShape(newNode));
  }

  /**
   * Adds a new Diagram Element as neighbour of the given leadShape.
   * The Service will create a neighbour of the leadShape.
   * It will be connected from the leadShape.
   *
   * @param leadShape
   * @param childToAdd
   * @return service to place the new {@link DiagramShape}
   */
  public RelativePositionService<DiagramShape> neighborOf(DiagramShape leadShape, Class<? extends NodeElement> childToAdd)
  {
    NodeElement newNode = nodeService.element(childToAdd);
    DiagramShape newShape = diagram.getShape(newNode);
    leadShape.edges().connectTo(newShape);
    return new RelativePositionService<>(newShape, leadShape.getBounds().getCenter());
  }

  /**
   * Adds a new BoundaryEvent to the activity of the given shape.
   *
   * @param throwingActivity
   * @param boundaryType
   * @return service to place the new {@link DiagramShape}, or null if the shape is no activity
   */
  public RelativePositionService<BoundaryDiagramShape> boundaryEvent(DiagramShape throwingActivity, Class<? extends BoundaryEvent> boundaryType)
  {
    Activity activity = getActivityElement(throwingActivity);
    if (activity == null)
    {
      return null;
    }
    // Unlike neighborOf, no edge is created. The boundary event is attached to the activity and
    // placed relative to its center.
    BoundaryEvent newBoundary = nodeService.boundaryEvent(boundaryType, activity);
    BoundaryDiagramShape newShape = diagram.getShape(newBoundary);
    return new RelativePositionService<>(newShape, throwingActivity.getBounds().getCenter());
  }

  /**
   * Loads the Activity Element for this shape.
   * 
   * @return {@link Activity}
   */
  private Activity getActivityElement(DiagramShape throwingActivity)
  {
    // Searches nested levels too. The type filter limits hits to Activity, so a non-null result
    // fits the cast.
    return (Activity)process.search().pid(throwingActivity.getPid()).type(Activity.class).findOneDeep();
  }

}
