/*
 * Resets each listed shape to its default size. Whenever the size actually changes, it moves that
 * shape's boundary events to match through BoundaryMoverHelper, and it returns the same list it
 * was given.
 */
package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Size;

import java.util.Arrays;
import java.util.List;

public class ResizeToDefaultSizeShapeCommand extends AbstractCommand<List<DiagramShape>>
{
  private final List<DiagramShape> shapes;

  public ResizeToDefaultSizeShapeCommand(DiagramShape... shapes)
  {
    this(Arrays.asList(shapes));
  }

  public ResizeToDefaultSizeShapeCommand(List<DiagramShape> shapes)
  {
    super("Set default size");
    this.shapes = shapes;
  }

  @Override
  public List<DiagramShape> execute(Command.Editor editor)
  {
    for(DiagramShape shape: shapes)
    {
      // Bounds are read before resizeToDefaultSize so that the comparison and the helper see the
      // previous outline. A shape already at its default size skips the helper and leaves its
      // boundaries untouched.
      Bounds oldBounds = shape.getBounds();
      shape.resizeToDefaultSize();

      Size newSize = shape.getBounds().getSize();
      if (!newSize.equals(oldBounds.getSize()))
      {
        new BoundaryMoverHelper(shape, oldBounds, newSize).moveBoundaries();
      }
    }
    return shapes;
  }
}
