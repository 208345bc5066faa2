/*
 * Undoable command that sets one field's visual size. Execute stores the current size, writes the
 * new one and tells listeners that the visual attributes changed. Undo writes the stored size back
 * and notifies them again. The executed flag lets an undo that comes before any execute return
 * without touching the field.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Size;

/**
 * Changes the size of a ZField
 */

public class ZFSizeCommand extends ZFFieldCommand
{
  //---Attributes----------------------------------------------
  private final Size size;
  private boolean executed = false;
    private Size oldSize;

  //---Operations----------------------------------------------

  public ZFSizeCommand(ZField field, Size size, ZFacade zf) {
    super(field, zf);
    this.size = size;
  }

  //  -----------------------------------------------------------------
  public String toString()
  {
    return "ZFSizeCommand("+field()+", "+size.toString()+")";
  }

  //  -----------------------------------------------------------------
  protected void performExecute()
  {
      // The size is read before the write below, because this is the only value undo can restore.
      oldSize = this.field().getVisualAttr().getSize();
      this.field().getVisualAttr().setSize(size);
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
    // Without an earlier execute, oldSize is still null, so restoring it is skipped.
    if (!executed)
      return; // nothing changed
    
    this.field().getVisualAttr().setSize(oldSize);
    listeners().visualAttrChanged(field().getOwner(), field());
   }

  //  -----------------------------------------------------------------
  public Size getSize() {
    return size;
  }

}
