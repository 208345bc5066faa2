/*
 * Sets or clears a class's process flag and remembers the previous value at execute so that undo
 * restores it; undo before execute sets false, the default of oldFlag.
 */
package ch.veltavan.ivy.components;

public class ZFProcessClassCommand extends ZFClassCommand
{
  private boolean oldFlag;
  private boolean flag;

  public ZFProcessClassCommand(ZClass zClass, boolean _flag, ZFacade zf)
  {
    super(zClass, zf);
    flag=_flag;
  }

  public String toString() { 
      return "ZFProcessClassCommand ("+getZClass()+")"; 
  }

  protected void performExecute()
  {
    oldFlag = getZClass().isProcessZClass();
    getZClass().setProcessZClass(flag);
  }

  @Override
  public boolean isUndoable() { return true;}

  @Override
  protected void performUndo()
  {
    getZClass().setProcessZClass(oldFlag);
  }
}
