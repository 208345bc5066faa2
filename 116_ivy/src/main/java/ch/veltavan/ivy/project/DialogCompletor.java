package ch.veltavan.ivy.project;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Completes a user dialog with members that its view refers to but that do not exist yet.
 */
public class DialogCompletor
{
  private final IUserDialog userDialog;

  public DialogCompletor(IUserDialog userDialog)
  {
    this.userDialog = userDialog;
  }

  /**
   * Adds an attribute to the dialog's data class and saves it. The expression is the attribute
   * name, e.g. "name", or a path through attributes whose types are data classes of the project,
   * e.g. "person.name"; the last part is then added to the data class of "person". Without a data
   * type (the type selection was cancelled) nothing changes.
   * @param expression attribute name or path below the dialog's data class
   * @param dataType the type of the new attribute
   * @throws CouldNotCompleteException if the path does not lead to a data class or the attribute
   *         exists already
   */
  public void createDataClassAttribute(String expression, String dataType)
  {
    if (StringUtils.isBlank(dataType))
    {
      return;
    }
    if (StringUtils.isBlank(expression))
    {
      throw new CouldNotCompleteException("No attribute name given");
    }
    String[] names = expression.trim().split("\\.");
    IDataClass dataClass = userDialog.getDataClass();
    for (int i = 0; i < names.length - 1; i++)
    {
      IDataClassField field = dataClass.getField(names[i]);
      if (field == null)
      {
        throw new CouldNotCompleteException("Attribute '" + names[i] + "' does not exist in data class " + dataClass.getName());
      }
      IDataClass fieldClass = IProjectDataClassManager.of(userDialog.project()).findDataClass(field.getType());
      if (fieldClass == null)
      {
        throw new CouldNotCompleteException("Type " + field.getType() + " of attribute '" + names[i] + "' is no data class");
      }
      dataClass = fieldClass;
    }
    String name = names[names.length - 1];
    if (dataClass.getField(name) != null)
    {
      throw new CouldNotCompleteException("Attribute '" + name + "' exists already in data class " + dataClass.getName());
    }
    dataClass.addField(name, dataType);
    dataClass.save();
  }

  /**
   * Thrown if a dialog can not be completed as requested.
   */
  public static class CouldNotCompleteException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;

    public CouldNotCompleteException(String message)
    {
      super(message);
    }
  }
}
