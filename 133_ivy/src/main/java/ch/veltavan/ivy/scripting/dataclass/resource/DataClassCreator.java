/*
 * Creates a data class with a given fully qualified id through the project's data class manager.
 * It adds one field for each variable description, using the description's name and the name of
 * its type, and then saves the class. The single-argument-list constructor creates a class with no
 * fields.
 */
package ch.veltavan.ivy.scripting.dataclass.resource;

import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import java.util.Collections;
import java.util.List;

public class DataClassCreator extends AbstractResourceDataModelCreator<IDataClass>
{
  private final IProjectDataClassManager projectDataClassManager;
  private final String dataclassId;
  private final List<VariableDesc> dataClassFields;

  public DataClassCreator(IProjectDataClassManager projectDataClassManager, String fqDataclassId)
  {
    // With an empty list the loop adds nothing, so the class is saved with no fields.
    this(projectDataClassManager, fqDataclassId, Collections.emptyList());
  }

  public DataClassCreator(IProjectDataClassManager projectDataClassManager, String fqDataclassId, List<VariableDesc> fields)
  {
    this.projectDataClassManager = projectDataClassManager;
    this.dataclassId = fqDataclassId;
    this.dataClassFields = fields;
  }

  @Override
  protected IDataClass createModelInternal() throws ResourceDataModelException
  {
    IDataClass dataClass = this.projectDataClassManager.createDataClass(this.dataclassId);
    for (VariableDesc fieldDesc : this.dataClassFields)
    {
      IDataClassField newField = dataClass.addField(fieldDesc.getName(), fieldDesc.getType().getName());
      // Every field created here is marked PERSISTENT, whatever the variable description says.
      newField.addModifier(DataClassFieldModifier.PERSISTENT);
    }
    // Saved only after all fields are added, so the saved class contains the full field list.
    dataClass.save();
    return dataClass;
  }
  
}
