/*
 * Puts a shape's own standard element symbol back in place of any other symbol, changing the shape
 * in place and returning it.
 */
package ch.veltavan.ivy.process.edit.command.visual.decorate;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;

public class StandardDecoratorCommand extends AbstractCommand<DiagramShape>
{

  private final DiagramShape shapeToModify;

  public StandardDecoratorCommand(DiagramShape shapeToModify)
  {
    super("Reset to element standard icon");
    this.shapeToModify = shapeToModify;
  }

  @Override
  public DiagramShape execute(Command.Editor editor)
  {
    // The standard symbol is taken from the shape when the command runs, not when it is built.
    shapeToModify.changeSymbol(shapeToModify.getStandardElementSymbol());
    return shapeToModify;
  }

}
