/*
 * Makes one class inherit from a given superclass through the class manager and tells listeners
 * that the class changed and that fields were added; undo removes that inheritance link.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.ObjectLostException;

public class ZFInheritCommand extends ZFClassCommand
{
  private ZClass superclass;
 

  public ZFInheritCommand(ZClass zClass, ZClass _superclass, ZFacade zf)
  {
    super(zClass, zf);
    superclass=_superclass;
  }

  public String toString() { return "ZFInheritCommand("
          +getZClass()+" extends "
            +superclass+")"; }

  protected void performExecute() throws ConstraintException, ObjectLostException
  {
    classManager().makeInherit(getZClass(), superclass);
    listeners().classChanged(getZClass());
    listeners().fieldsAdded(getZClass());
  }

  public boolean isUndoable() { return true;}

  protected void performUndo()
  {
    // Undo reports only classChanged, not fieldsDeleted.
    classManager().deleteInheritance(getZClass(), superclass);
    listeners().classChanged(getZClass());
  }
}
