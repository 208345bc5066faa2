/*
 * Connects a subfield of one field to a subfield of another inside an enclosing class, through the
 * class manager. The connection it returns is kept so undo can delete exactly that one. Listeners
 * hear fieldsAdded after connecting and fieldsDeleted after removal.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.more.Aspects;

public class ZFConnectCommand extends ZFClassCommand
{
  private ZField fieldA, subA;
  private ZField fieldB, subB;
  private ZConnection connection = null;

  public ZFConnectCommand(ZClass _bigClass,
    ZField _fieldA, ZField _subA,
    ZField _fieldB, ZField _subB,
    ZFacade _zf)
  {
    super(_bigClass, _zf);
    fieldA=_fieldA;   subA=_subA;
    fieldB=_fieldB;   subB=_subB;
  }

  public ZFConnectCommand(ZClass _bigClass, ZPath _pathA, ZPath _pathB,
                          ZFacade _zf)
  {
    super(_bigClass, _zf);
    fieldA=_pathA.getField();  subA=_pathA.getSubField();
    fieldB=_pathB.getField();  subB=_pathB.getSubField();
  }


  /**
   * Builds a command that joins two fields through the subfield carrying the IO_PORT aspect in
   * each field's own class, as found by the facade.
   */
  static public ZFConnectCommand ioPathCommand(ZClass _bigClass,
                    ZField _fieldA, ZField _fieldB, ZFacade _zf)
  {
    return new ZFConnectCommand(_bigClass,
      _fieldA, _zf.findFieldWithAspect(Aspects.IO_PORT, _fieldA.getZClass()),
      _fieldB, _zf.findFieldWithAspect(Aspects.IO_PORT, _fieldB.getZClass()),
      _zf);
  }

  public String toString()
  {
    return "ZFConnectCommand("+fieldA+"."+subA+" with "+
        fieldB+"."+subB+")";
  }

  public ZConnection connection() {return connection;}

  protected void performExecute() throws ConstraintException
  {
    connection = classManager().connect(
            fieldA, subA, fieldB, subB,
            getZClass());
    listeners().fieldsAdded(getZClass());
  }

  public boolean isUndoable() {return true;}

  protected void performUndo()
  {
    // A null connection means execute did not complete or undo already ran; clearing it afterwards
    // makes a second undo do nothing.
    if(connection==null) {return;}
    classManager().deleteConnection(connection, getZClass());
    connection = null;
    listeners().fieldsDeleted(getZClass());
  }

  /**
   * Only the two subfields are checked against each other; the outer fields play no part.
   */
  public boolean canBeExecuted()
  {
    return subA.canConnectTo(subB);
  }
}
