/*
 * Swaps a field's style string and notifies listeners; because VisualAttr.setStyle also drops the
 * cached ColorStyle, the colour is parsed again on next use. Undo writes back the style read at
 * execute time.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZFFieldCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;

public class ZFColorStyleCommand extends ZFFieldCommand
{
  private String newStyle;
  private String oldStyle;

  public ZFColorStyleCommand(ZField f, String style, ZFacade zf)
  {
    super(f, zf);
    this.newStyle = style;
  }

  @Override
  protected void performExecute()
  {
    VisualAttr va = field().getVisualAttr();
    oldStyle = va.getStyle();
    va.setStyle(newStyle);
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
    // Undo before execute sets the style to null, which getColorStyle turns into the default
    // style.
    VisualAttr va = field().getVisualAttr();
    va.setStyle(oldStyle);
    listeners().visualAttrChanged(field().getOwner(), field());
  }
}
