/*
 * Undoable rename of a class: execution records the current name before setting the new one, and
 * undo restores that recorded name; both notify listeners with classChanged.
 */
package ch.veltavan.ivy.components;

import java.util.Arrays;

/**
 * Rename a GF Class
 */
public class ZFClassNameCommand extends ZFClassCommand
{
  private String name;
  private String oldName = null;

  public ZFClassNameCommand(ZClass zClass, String _name, ZFacade zf)
  {
    super(zClass, zf);
    // A null name is caught only when assertions are enabled.
    assert (_name != null) : Arrays.toString(new Object[] {"can not assign null name to o1", zClass});
    this.name = _name;
  }

  @Override
  public String toString()
  {
    return "ZFClassNameCommand (" + getZClass() + " := " + name + ")";
  }

  @Override
  protected void performExecute()
  {
    oldName = getZClass().getName();
    getZClass().setClassName(name);
    listeners().classChanged(getZClass());
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // oldName is set only by performExecute, so undo before execution lands here.
    if (oldName == null)
    {
      assert false : "Nothing to undo";
      return;
    }
    getZClass().setClassName(oldName);
    listeners().classChanged(getZClass());
  }
}
