/*
 * Renames a field's identifier through the module of the field's owning class, and undo restores
 * the identifier read at execute time.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;

public class ZFChangeFieldIdCommand extends ZFFieldCommand
{
  private String newId;
  private String oldId;

  public ZFChangeFieldIdCommand(ZField field, String _newId, ZFacade zf)
  {
    super(field, zf);
    newId=_newId;
  }

  protected void performExecute() throws ConstraintException
  {
    oldId=field().getFieldIdentifier();
    if(newId.equals(oldId)) {return;}
    field().getOwner().getModule().changeFieldId(field(), newId);
  }

  public boolean isUndoable() { return true;}

  protected void performUndo()
  {
    // oldId is set only in performExecute, so undo needs a prior execute; an unchanged identifier
    // makes both steps do nothing.
    if(newId.equals(oldId)) {return;}
    field().getOwner().getModule().changeFieldId(field(), oldId);
  }

}
