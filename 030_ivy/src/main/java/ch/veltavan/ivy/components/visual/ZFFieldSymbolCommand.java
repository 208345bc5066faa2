/*
 * Sets a field's symbol and notifies listeners, keeping the previous symbol for undo. Before
 * execute it checks whether the module is read-only, but only when the field has an owner.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;

public class ZFFieldSymbolCommand extends ZFFieldCommand
{
  private Symbol oldSymbol = null;
  private final Symbol symbol;

  public ZFFieldSymbolCommand(ZField field, Symbol symbol, ZFacade zf)
  {
    super(field, zf);
    this.symbol = symbol;
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return "ZFFieldSymbolCommand(" + field() + "; symbol: " + this.symbol + ")";
  }

  @Override
  protected void performExecute()
  {
    // On a plain VisualAttr both getSymbol and setSymbol throw WrongClassException, so only
    // attributes that support icons get past this line.
    oldSymbol = field().getVisualAttr().getSymbol();
    field().getVisualAttr().setSymbol(this.symbol);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  @Override
  protected void performUndo()
  {
    field().getVisualAttr().setSymbol(this.oldSymbol);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  /**
   * A field without an owner skips the read-only test and goes straight to execute.
   */
  @Override
  protected void preExecute()
  {
    if (field().getOwner() == null)
    {
      return;
    }
    testReadOnly(getModule());
  }
}
