/*
 * Models one field of an IvyScript data class: its name, type, comment and set of modifiers, with
 * validation against a Java index and a link back to the owning data class.
 */
package ch.veltavan.ivy.scripting.dataclass;

import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;
import java.util.Set;

public interface IDataClassField
{
  public String getComment();

  public void setComment(String comment);

  public String getName();

  /**
   * Renaming can fail with a checked ResourceDataModelException that callers must handle.
   */
  public void setName(String name) throws ResourceDataModelException;

  public String getType();

  public void setType(String type);

  public void addModifier(DataClassFieldModifier modifier);

  public void removeModifier(DataClassFieldModifier modifier);

  public boolean hasModifier(DataClassFieldModifier modifier);

  public List<DataClassFieldValidationResult> validate(JavaIndex index);

  public Set<DataClassFieldModifier> getModifiers();

  public IDataClass getDataClass();
}
