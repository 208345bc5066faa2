/*
 * Replaces a field of a ZClass by a new field of another type that keeps its name, position, texts
 * and connections, then deletes the old field with a delete command that is kept for undo.
 * Subclasses call quietlyReplaceField with a gate map that translates sub-fields of the old type
 * to those of the new type. Texts and connections that cannot be translated are collected in
 * badTexts and badConnections instead of stopping the replace. Undo restores the old field first
 * and then deletes the new one.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.SpecsRuntimeException;
import ch.veltavan.ivy.components.exception.WrongClassException;
import ch.veltavan.ivy.components.visual.ZFMoveCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

abstract class ZFAbstractReplaceCommand extends ZFClassCommand
{
  private ZFDeleteFieldsCommand deleteCommand = null;
  private final ZField field;
  private ZField newField;
  /**
   * Both maps stay null until quietlyReplaceField runs and are built anew on each run.
   */
  private Map<ZField, ConstraintException> badTexts;
  private Map<ZConnection, ConstraintException> badConnections;
  
  
  public ZFAbstractReplaceCommand(ZField field, ZFacade zFacade)
  {
    // The command works on the class that owns the field when the command is created.
    super(field.getOwner(), zFacade);
    this.field = field;
  }
  
  @Override
  public String toString()
  {
    String fullName = this.getClass().getName();
    return fullName.substring(fullName.lastIndexOf('.')+1)
        + "(" + field() + " in " + getZClass() + ")";
  }
  
  protected final ZField field()
  {
    return field;
  }
  
  protected final ZField getNewField()
  {
    return newField;
  }
  
  public Map<ZField, ConstraintException> getBadTexts()
  {
    return badTexts;
  }
  
  public Map<ZConnection, ConstraintException> getBadConnections()
  {
    return badConnections;
  }

  /**
   * Texts and connections are read from the old field before it is deleted. On a
   * SpecsRuntimeException the half-built new field is deleted and the exception rethrown;
   * deleteCommand then stays null, so a later undo does nothing.
   */
  protected void quietlyReplaceField(ZClass newType, Map<ZField, ZField> gateMap)
  {
    newField = classManager().buildField(field().getName(), null, newType, getZClass());
    try
    {
      copyPosition();
      replicateTexts(gateMap);
      replicateConnections(gateMap);
      ZFDeleteFieldsCommand dfc = new ZFDeleteFieldsCommand(field(), zFacade());
      dfc.execute();
      deleteCommand = dfc;
    }
    catch (SpecsRuntimeException ex)
    { // remove the half-built replacement again
      new ZFDeleteFieldsCommand(newField, zFacade()).execute();
      throw ex;
    }
  }
  
  private void replicateTexts(Map<ZField, ZField> gateMap)
  {
    badTexts = new HashMap<ZField, ConstraintException>();
    for (ZField key : field().textKeys())
    {
      try
      {
        // applyMap translates the key through the gate map; null means the new type has no
        // counterpart, and the text goes into badTexts with its exception.
        ZField newKey = key.applyMap(gateMap);
        if (newKey == null)
        {
          throw new ConstraintException(newField.getZClass()+" does not contain "
                                        + key.getName());
        }
        newField.putText(newKey, field().getText(key));
      }
      catch (ConstraintException ex)
      {
        badTexts.put(key, ex);
      }
    }
  }

  private void replicateConnections(Map<ZField, ZField> gateMap)
  {
    badConnections = new HashMap<ZConnection, ConstraintException>();
    // Loops over a copy, so connections that connect adds to the class during the loop are not
    // visited again.
    for (ZConnection conn : new ArrayList<ZConnection>(getZClass().connections()))
    {
      ZPath pathA = conn.pathA();
      ZPath pathB = conn.pathB();
      try
      {
        replicateOneConnection(gateMap, pathA.getField(), pathA.getSubField(),
                                        pathB.getField(), pathB.getSubField());
      }
      catch (ConstraintException ex)
      {
        badConnections.put(conn, ex);
      }
    }
  }

  private void replicateOneConnection(Map<ZField, ZField> gateMap,
                                       ZField fieldA, ZField subA,
                                       ZField fieldB, ZField subB)
  {
    // Compared by identity; each end on the old field is moved to the new field, and its sub-field
    // is translated through the gate map. A sub-field with no counterpart fails only this one
    // connection.
    if (fieldA == field())
    {
      fieldA = newField;
      String subName = subA.getName();
      subA = subA.applyMap(gateMap);
      if (subA == null)
      {    
        throw new ConstraintException(newField.getZClass()+" does not contain unique "
                                      + subName);
      }
    }
    if (fieldB == field())
    {
      fieldB = newField;
      String subName = subB.getName();
      subB = subB.applyMap(gateMap);
      if (subB == null)
      {    
        throw new ConstraintException(newField.getZClass()+" does not contain unique "
                                      + subName);
      }
    }
    // Connections that touch neither end of the old field are left as they are; only redirected
    // ones are built again.
    if (fieldA == newField || fieldB == newField)
    {
      classManager().connect(fieldA, subA, fieldB, subB, getZClass());
    }
  }
  
  private void copyPosition()
  {
    try
    {
      // WrongClassException means the new field cannot be moved, so it keeps its default position.
      new ZFMoveCommand(newField, field().getVisualAttr().position(), zFacade()).execute();
    }
    catch (WrongClassException ignore)
    { // the new field cannot be moved; keep its default position
    }
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  protected void performUndo()
  {
    // deleteCommand is set only after a replace has fully succeeded.
    if (deleteCommand == null)
    { // we undo nothing
      return;
    }
    // The old field comes back before the new one is removed.
    deleteCommand.undo(); // restores the replaced field
    deleteCommand = null;
    new ZFDeleteFieldsCommand(newField, zFacade()).execute(); // undo newField
    newField = null;
  }
}
