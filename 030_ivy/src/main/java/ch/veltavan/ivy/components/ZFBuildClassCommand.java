/*
 * Undoable command that creates a ZClass in a module through the class manager, runs the doThings
 * hook that lets subclasses fill it, then notifies listeners. The id ">Proto" turns both execute
 * and undo into no-ops.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;

public class ZFBuildClassCommand extends ZFModuleCommand
{
  private final String id;
  private final String name;
  private final Class<? extends ZClass> javaClass;
  private ZClass zClass;

  public ZFBuildClassCommand(String id, String name, Class<? extends ZClass> javaClass, ComponentModule mod, ZFacade zf)
  {
    super(mod, zf);
    this.id = id;
    this.name = name;
    this.javaClass = javaClass;
  }

  public ZFBuildClassCommand(String name, Class<? extends ZClass> javaClass, ComponentModule mod, ZFacade zf)
  {
    // A null id is passed on to buildClass unchanged.
    this(null, name, javaClass, mod, zf);
  }
  
  @Override
  public String toString()
  {
    return "ZFBuildClassCommand("+name+":"+javaClass+")";
  }

  /**
   * @return the name given for the class to build
   */
  protected String name()
  {
    return name;
  }
  
  public ZClass getZClass()
  {
    return zClass;
  }

  @Override
  protected void performExecute()
  {
    // For the id ">Proto" nothing is built and zClass stays null.
    if (! ">Proto".equals(id))
    {
      zClass = classManager().buildClass(getModule(), id, name, javaClass);
      doThings();
      listeners().classChanged(zClass);
    }
  }
  
  protected void doThings()
  {}

  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  protected void performUndo()
  {
    if (! ">Proto".equals(id))
    {
      if (zClass == null)
      { //we were not executed at all
        return;
      }
      try
      {
        // ObjectLostException means the class is already gone, and undo carries on.
        classManager().deleteClass(zClass, null);
      }
      catch (ObjectLostException e)
      { // class is already deleted
      }
      zClass = null;
      // zClass is cleared just before, so listeners receive null here.
      listeners().classChanged(zClass);
    }
  }
}
