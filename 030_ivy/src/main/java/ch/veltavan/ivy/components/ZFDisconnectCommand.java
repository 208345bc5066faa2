/*
 * Removes the connection between two field and subfield paths in a class; undo reconnects them at
 * the index the connection held.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;

public class ZFDisconnectCommand extends ZFClassCommand
{
  private ZField fieldA, subA;
  private ZField fieldB, subB;
  private int position = -1;

  public ZFDisconnectCommand(ZClass _bigClass,
    ZField _fieldA, ZField _subA,
    ZField _fieldB, ZField _subB,
    ZFacade _zf)
  {
    super(_bigClass, _zf);
    fieldA=_fieldA;   subA=_subA;   fieldB=_fieldB;   subB=_subB;
  }

  public ZFDisconnectCommand(ZClass bigClass,
          ZPath pathA, ZPath pathB, 
          ZFacade zf)
  {
    super(bigClass, zf);
    fieldA=pathA.getField();  subA=pathA.getSubField();
    fieldB=pathB.getField();  subB=pathB.getSubField();
  }

  @Override
  public String toString(){
      return "ZFDisconnectCommand("+fieldA+"."+subA+" with "+
        fieldB+"."+subB+")";
  }

  @Override
  protected void performExecute()
  {
    ZConnection connection = new ZConnection(
        new ZPath(fieldA, subA), new ZPath(fieldB, subB));
    // The ZConnection is built from the two paths only to look up its index; a negative index
    // means there is no such connection, and then nothing is deleted or notified.
    position = getZClass().getConnectionIndex(connection);
    if(position >= 0) {
      classManager().deleteConnection(connection, getZClass());
      listeners().fieldsDeleted(getZClass());
    }
  }

  @Override
  public boolean isUndoable() { return true;}

  @Override
  protected void performUndo()
  {
    // Reconnecting at the saved position keeps the connection order; for example, index 2 puts it
    // back third. A ConstraintException during reconnect is swallowed.
    if(position>=0) {
      try {
              classManager().connect(
                fieldA, subA, fieldB, subB,
                getZClass(), position);
              listeners().fieldsAdded(getZClass());
      } catch(ConstraintException e) {}
    }
  }
}
