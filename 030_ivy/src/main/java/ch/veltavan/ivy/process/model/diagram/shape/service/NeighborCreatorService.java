package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;

/**
 * This service allows to {@link #neighbour(Class)} a new {@link DiagramShape}.
 * 
 * The Service will create a neighbour of the lead shape.
 * It will be connected by an edge to the lead shape.
 * It can be placed with the returned {@link RelativePositionService}
 */
public class NeighborCreatorService {

  private DiagramShape leadShape;

  /**
   * Neighbours are always created in the lead shape's own diagram.
   */
  public NeighborCreatorService(DiagramShape leadShape) {
    this.leadShape = leadShape;
  }
  
  /**
   * Adds a new Diagram Element as neighbour of this one.
   * 
   * @param childToAdd
   * @return service to place the new shape
   */
  public RelativePositionService<DiagramShape> neighbour(Class<? extends NodeElement> childToAdd) {
    Diagram diagram = leadShape.getDiagram();
    return diagram.add().neighborOf(leadShape, childToAdd);
  }

}
