/*
 * Replaces the symbol of one diagram shape with a given symbol; the command title is the symbol's
 * decorator name followed by " Icon".
 */
package ch.veltavan.ivy.process.edit.command.visual.decorate;

import ch.veltavan.ivy.process.edit.command.AbstractCommand;
import ch.veltavan.ivy.process.edit.command.Command;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

public class ChangeDecoratorCommand extends AbstractCommand<DiagramShape>
{

  private final DiagramShape shapeToModify;
  private final Symbol newSymbol;

  public ChangeDecoratorCommand(DiagramShape shapeToModify, Symbol symbol)
  {
    // The symbol is read in the constructor, so a null symbol throws here, at construction, rather
    // than on execute.
    super(toDecoratorName(symbol) + " Icon");
    this.shapeToModify = shapeToModify;
    this.newSymbol = symbol;
  }

  private static String toDecoratorName(Symbol symbol)
  {
    return symbol.decorator().name();
  }

  @Override
  public DiagramShape execute(Command.Editor editor)
  {
    // The shape is changed in place and the same instance is returned; the editor argument is not
    // used.
    shapeToModify.changeSymbol(newSymbol);
    return shapeToModify;
  }

}
