/*
 * Lets the user pick a new symbol through the supplied browse callback and, when one is picked,
 * hands it to a ChangeDecoratorCommand that puts it on the shape.
 */
package ch.veltavan.ivy.process.edit.command.visual.decorate;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

import java.util.function.Supplier;

public class BrowseAndChangeDecoratorCommand extends AbstractCommand<DiagramShape>
{
  private final DiagramShape shapeToModify;
  private final Supplier<Symbol> browse;

  public BrowseAndChangeDecoratorCommand(DiagramShape shapeToModify, Supplier<Symbol> browse)
  {
    super("Browse ...");
    this.shapeToModify = shapeToModify;
    this.browse = browse;
  }

  @Override
  public DiagramShape execute(Command.Editor editor)
  {
    Symbol newSymbol = browse.get();
    // A null result from the browse supplier means nothing was picked, so the shape is returned
    // unchanged and the caller still gets the same shape back.
    if (newSymbol == null)
    {
      return shapeToModify;
    }
    return new ChangeDecoratorCommand(shapeToModify, newSymbol).execute(editor);
  }

}
