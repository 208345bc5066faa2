package ch.veltavan.ivy.process.model.diagram.shape.service;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.service.position.RelativePositionService;

public class NeighborCreatorService {

  private final DiagramShape leadShape;

  public NeighborCreatorService(DiagramShape leadShape) {
    this.leadShape = leadShape;
  }

  /**
   * <p>Creates a new process element of the specified {@code childToAdd} class, connected from the
   * lead shape. Its position can be set relative to the lead shape.</p>
   */
  public RelativePositionService<DiagramShape> neighbour(Class<? extends NodeElement> childToAdd) {
    // The diagram creates the element, connects it from the lead shape and positions it relative
    // to the lead shape's center.
    Diagram diagram = leadShape.getDiagram();
    return diagram.add().neighborOf(leadShape, childToAdd);
  }

}
