/*
 * Sets the info class name of one class when executed; it does not override isUndoable, so undo
 * behaviour is whatever the base command gives.
 */
package ch.veltavan.ivy.components;

public class ZFClassInfoCommand extends ZFClassCommand
{
  private String infoClassName;


  public ZFClassInfoCommand(ZClass zClass, String _infoClassName, ZFacade zf)
  {
    super(zClass, zf);
    infoClassName=_infoClassName;
  }

  public String toString() { return "ZFClassInfoCommand ("+getZClass()+" := "
            +infoClassName+")"; }

  protected void performExecute()
  {
    getZClass().setInfoClassName(infoClassName);
  }
}
