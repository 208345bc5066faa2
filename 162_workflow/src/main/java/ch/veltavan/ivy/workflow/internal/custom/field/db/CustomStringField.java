/*
 * Fixes CustomField to String values exposed as ICustomStringField; it adds no behaviour, so
 * storage and access come from CustomField with the given metadata, parent and name.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;

public class CustomStringField<D extends IPersistentChildObject>
        extends CustomField<String, D, ICustomStringField>
        implements ICustomStringField
{
  public CustomStringField(
          CustomFieldMetaData<String, D, ICustomStringField> metaData, ICustomFieldParent parent, String name)
  {
    super(metaData, parent, name);
  }
}
