/*
 * Sets a field's position, runs the doThings hook and notifies listeners; undo restores the saved
 * position, runs undoThings and notifies again. Subclasses override both hooks to move elements
 * that depend on the field.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.Position;

public class ZFPositionCommand extends ZFFieldCommand
{
  private final Position position;
  private Position oldPosition = null;

  public ZFPositionCommand(ZField field, Position position, ZFacade zf)
  {
    super(field, zf);
    this.position = position;
  }

  @Override
  public String toString()
  {
    return "ZFPositionCommand(" + field() + position + ")";
  }

  @Override
  protected void performExecute()
  {
    oldPosition = field().getVisualAttr().position();
    field().getVisualAttr().position(position);
    // The hook runs after the new position is set, so subclasses see the field at its new place.
    doThings();
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  protected void doThings()
  {
    // overwrite me
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // A null saved position, before execute or when none was read, also skips undoThings and the
    // notification.
    if (oldPosition == null)
    {
      return;
    }
    field().getVisualAttr().position(oldPosition);
    undoThings();
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  protected void undoThings()
  {
    // overwrite me
  }
}
