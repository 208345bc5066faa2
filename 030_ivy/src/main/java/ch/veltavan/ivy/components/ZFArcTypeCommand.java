/*
 * Undoable command that sets the arc type of a ZClass, parsed from a name by ArcType.nameOf. It
 * remembers the previous type for undo and tells listeners about the class change both ways.
 */
package ch.veltavan.ivy.components;

public class ZFArcTypeCommand extends ZFClassCommand
{
  private final ArcType arcType;
  private ArcType oldArcType;
  
  public ZFArcTypeCommand(ZClass zClass, String type, ZFacade zf)
  {
    super(zClass, zf);
    this.arcType = ArcType.nameOf(type);
  }
  
  @Override
  public String toString()
  {
    return "ZFArcTypeCommand ("+getZClass()+" := "+arcType+")";
  }

  @Override
  protected void performExecute()
  {
    // Captured on each execute, so undo restores the type that was set just before the last
    // execute.
    oldArcType = getZClass().getArcType();
    getZClass().setArcType(arcType);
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
    getZClass().setArcType(oldArcType);
    listeners().classChanged(getZClass());
  }
}
