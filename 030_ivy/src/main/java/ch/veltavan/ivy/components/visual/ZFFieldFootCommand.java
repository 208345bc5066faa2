/*
 * Stores a foot offset under a key field in a field's visual attribute and notifies listeners;
 * undo puts back the value that was under that key at execute time.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;

public class ZFFieldFootCommand extends ZFFieldCommand
{
  private final ZField key;
  private final PositionDelta foot;
  private PositionDelta oldFoot;

  public ZFFieldFootCommand(ZField field, ZField key, PositionDelta foot, ZFacade zf)
  {
    super(field, zf);
    this.key = key;
    this.foot = foot;
  }

  @Override
  public String toString()
  {
    return "ZFFieldFootCommand(" + field() + key + ")";
  }

  @Override
  protected void performExecute()
  {
    // The previous foot is read before it is overwritten; whatever it was, null included, undo
    // puts it back under the same key.
    oldFoot = field().getVisualAttr().getFootOrNull(key);
    field().getVisualAttr().putFoot(key, foot);
    listeners().visualAttrChanged(field().getOwner(), field());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    field().getVisualAttr().putFoot(key, oldFoot);
    listeners().visualAttrChanged(field().getOwner(), field());
  }
}
