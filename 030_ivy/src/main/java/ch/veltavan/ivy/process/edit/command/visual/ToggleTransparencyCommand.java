/*
 * Flips the transparent flag of an embedded diagram shape on each run, so executing the command
 * twice restores the original state; it returns the shape.
 */
package ch.veltavan.ivy.process.edit.command.visual;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.EmbeddedDiagramShape;

public class ToggleTransparencyCommand extends AbstractCommand<EmbeddedDiagramShape>
{
  private final EmbeddedDiagramShape shape;

  public ToggleTransparencyCommand(EmbeddedDiagramShape shape)
  {
    super("Toggle transparency");
    this.shape = shape;
  }

  @Override
  public EmbeddedDiagramShape execute(Command.Editor editor)
  {
    shape.setTransparent(!shape.isTransparent());
    return shape;
  }
}
