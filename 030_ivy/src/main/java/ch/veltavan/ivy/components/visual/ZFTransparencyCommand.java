/*
 * Undoable command that sets a field's raw transparency value. Execute saves the previous raw
 * value, writes the new one and notifies listeners of the visual change. Undo restores the saved
 * value and notifies them again.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

/**
 * Command for setting the transparency of a ZField.
 */

public class ZFTransparencyCommand extends ZFFieldCommand
{
  //---Attributes----------------------------------------------
  private int transp;
  private boolean executed = false;
  private int oldTransp;

  //---Operations----------------------------------------------

  public ZFTransparencyCommand(ZField field, int _transp, ZFacade zf) {
    super(field, zf);
    transp = _transp;
  }

  //  -----------------------------------------------------------------
  public String toString()
  {
    return "ZFTransparencyCommand("+field()+transp+")";
  }

  //  -----------------------------------------------------------------
  protected void performExecute()
  {
      // The old value is saved before it is overwritten, since undo has no other source for it.
      oldTransp = this.field().getVisualAttr().getRawTransparency();
      this.field().getVisualAttr().setRawTransparency(transp);
      listeners().visualAttrChanged(field().getOwner(), field());
      this.executed = true;
  }

  //  -----------------------------------------------------------------
  public boolean isUndoable()
  {
    return true;
  }

  //  -----------------------------------------------------------------
  protected void performUndo()
  {
    // Before any execute, oldTransp still holds the default zero, so undo returns instead of
    // writing it.
    if (!executed)
      return; // nothing changed
    this.field().getVisualAttr().setRawTransparency(oldTransp);
    listeners().visualAttrChanged(field().getOwner(), field());
   }

} // end of ZFTransparencyCommand
