/*
 * Resizes a single shape to a requested size and then repositions the shape's boundary events with
 * BoundaryMoverHelper. It returns the shape whether or not anything changed.
 */
package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;

public class ResizeShapeCommand extends AbstractCommand<DiagramShape>
{
  private final DiagramShape shape;
  private final Size newSize;

  public ResizeShapeCommand(Size newSize, DiagramShape shape)
  {
    super("Resize Element");
    this.newSize = newSize;
    this.shape = shape;
  }

  @Override
  public DiagramShape execute(Command.Editor editor)
  {
    changeSize();
    return shape;
  }

  private void changeSize()
  {
    // The old bounds are captured before resize because the helper needs both them and the new
    // size; if the size is already equal, the method returns early and nothing moves.
    Bounds oldBounds = shape.getBounds();
    if (oldBounds.getSize().equals(newSize))
    {
      return;
    }
    shape.resize(newSize);
    new BoundaryMoverHelper(shape, oldBounds, newSize).moveBoundaries();
  }
}
