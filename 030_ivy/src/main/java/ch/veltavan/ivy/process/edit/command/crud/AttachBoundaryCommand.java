/*
 * Adds a boundary event of a chosen type to a diagram shape and returns the new boundary shape.
 * BoundaryPositionComputer supplies the next free boundary position for it.
 */
package ch.veltavan.ivy.process.edit.command.crud;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.edit.command.pos.BoundaryPositionComputer;
import ch.veltavan.ivy.process.model.diagram.shape.BoundaryDiagramShape;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;

public class AttachBoundaryCommand extends AbstractCommand<BoundaryDiagramShape>
{
  
  private final DiagramShape shape;
  /**
   * Subtype of BoundaryEvent to create, passed unchanged to add().
   */
  private final Class<? extends BoundaryEvent> boundaryType;

  public AttachBoundaryCommand(DiagramShape shape, Class<? extends BoundaryEvent> boundaryType)
  {
    super("Attach Boundary");
    this.shape = shape;
    this.boundaryType = boundaryType;
  }

  @Override
  public BoundaryDiagramShape execute(Command.Editor editor)
  {
    // The position is computed before the event is added, so the new event does not yet count as
    // occupying a position.
    Position boundaryCenter = new BoundaryPositionComputer(shape).getNextFreePosition();
    BoundaryDiagramShape boundaryShape = shape.boundary().add(boundaryType).at(boundaryCenter);
    return boundaryShape;
  }
  
  public Class<? extends BoundaryEvent> getBoundaryType()
  {
    return boundaryType;
  }

}
