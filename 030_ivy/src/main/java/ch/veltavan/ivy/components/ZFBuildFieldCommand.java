package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.process.model.diagram.value.Position;

/**
 * Builds a new field inside a ZClass.
 */
public class ZFBuildFieldCommand extends ZFClassCommand
{
  private final ZClass type;
  /**
   * arbitrary id for new Field (may be null for generated one).
   */
  private String id = null;
  private final String name;
  private ZField field = null;
  private Position position;
  protected ZField prototypeForText;

  public ZFBuildFieldCommand(ZClass zClass, ZField prototypeForText, 
                             ZClass type, String id, String name, ZFacade zf)
  {    
    this(zClass, type, id, name, zf);
    this.prototypeForText = prototypeForText;
  }
  
  public ZFBuildFieldCommand(ZClass zClass, 
                             ZClass type, String id, String name, ZFacade zf)
  {
    super(zClass, zf);
    this.type = type;
    this.id = id;
    this.name = name;
  }

  /**
   * Creates a new {@link ZFBuildFieldCommand} whose texts are copied
   * from the prototype of the given type.
   * @param zClass the ZClass to which the new field belongs
   * @param type the ZClass of the new Field
   * @param name of the new Field
   * @param zf provider for all other stuff
   */
  public ZFBuildFieldCommand(ZClass zClass, ZClass type, String name, ZFacade zf)
  {
    // Texts come from the type's prototype by default.
    this(zClass, type.getPrototype(), type, name, zf);
  }

  /**
   * Creates a new {@link ZFBuildFieldCommand}.
   * @param zClass the ZClass to which the new field belongs
   * @param prototypeForText the Zfield from which the text(s) are copied (after the Field is created)
   * @param type the ZClass of the new Field
   * @param name of the new Field
   * @param zf provider for all other stuff
   */
  public ZFBuildFieldCommand(ZClass zClass, ZField prototypeForText, 
                             ZClass type, String name, ZFacade zf)
  {
    // The id is null, so one is generated unless setId is called before execute.
    this(zClass, type, null, name, zf);
    this.prototypeForText = prototypeForText;
  }
  
  public ZFBuildFieldCommand(ZClass zClass, 
                             ZClass type, String name, ZFacade zf, 
                             Position position)
  {
    this(zClass, type, name, zf);
    this.position = position;
  }
  
  /**
   * Only takes effect if called before execute.
   */
  public void setId(String fieldId)
  {
    this.id = fieldId;
  }
  
  @Override
  public String toString()
  {
    return "ZFBuildFieldCommand("+this.id+":"+type+" in "+getZClass()+")";
  }
  
  public ZField getField()
  {
    return field;
  }

  /**
   * Order: build, position, copy texts, then connect. If connecting fails, the field is deleted
   * and the exception rethrown; listeners hear only of successful builds.
   */
  @Override
  protected void performExecute() throws ConstraintException
  {
    field = classManager().buildField(name, id, type, getZClass());
    if (position != null)
    {
      field.getVisualAttr().position(this.position);
    }
    if (prototypeForText != null)
    {
      field.quietlyCopyTexts(prototypeForText, null);
    }
    try
    {
      connectThings();
    }
    catch (ConstraintException ex)
    {
      new ZFDeleteFieldsCommand(field, false, zFacade()).execute();
      throw ex;
    }
    listeners().fieldsAdded(getZClass());
  }

  /**
   * Hook for subclasses to connect the newly built field.
   * @throws ConstraintException
   */
  protected void connectThings() throws ConstraintException
  {}

  @Override
  public boolean isUndoable()
  {
    return true;
  }  
  
  /**
   * Deletes the built field; a second undo does nothing.
   */
  @Override
  protected void performUndo()
  {
    if (field == null)
    { //we were not executed at all
      return;
    }
    new ZFDeleteFieldsCommand(field, false, zFacade()).execute();
    field = null;
    listeners().fieldsDeleted(getZClass());
  }  
}
