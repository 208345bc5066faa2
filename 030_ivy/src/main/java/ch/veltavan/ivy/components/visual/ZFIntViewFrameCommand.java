/*
 * Replaces a ZClass's InternalView, which is either given or built from a width and height, and
 * notifies listeners with a null field to mark a change at class level. Undo restores the view
 * saved at execute.
 */
package ch.veltavan.ivy.components.visual;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFClassCommand;
import ch.veltavan.ivy.components.ZFacade;

public class ZFIntViewFrameCommand extends ZFClassCommand
{
  private InternalView newIV;
  private InternalView oldIV = null;
  /**
   * Set on execute because the saved old view may itself be null, so oldIV alone cannot show
   * whether execute ran.
   */
  private boolean executed = false;

  public ZFIntViewFrameCommand(ZClass zClass, InternalView newIV, ZFacade zf)
  {
    super(zClass, zf);
    this.newIV = newIV;
  }

  public ZFIntViewFrameCommand(ZClass zClass, int width, int height, ZFacade zf)
  {
    this(zClass, new InternalView(width, height), zf);
  }

  @Override
  public String toString()
  {
    return "ZFIntViewFrameCommand (" + getZClass() + newIV + ")";
  }

  @Override
  protected void performExecute()
  {
    this.oldIV = getZClass().getInternalView();
    this.executed = true;
    getZClass().setInternalView(this.newIV);
    // The null field argument reports a change to the class as a whole rather than to one of its
    // fields.
    listeners().visualAttrChanged(getZClass(), null);
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    if (!executed)
    {
      // Reached when undoing before execute. It fails only with
      // assertions enabled; otherwise it returns without change.
      assert false : "Nothing to undo";
      return;
    }
    getZClass().setInternalView(this.oldIV);
    listeners().visualAttrChanged(getZClass(), null);
  }
}
