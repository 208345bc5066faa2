/*
 * Internal write side of custom fields, adding copy, create and set operations that run within a
 * caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldValue;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;

import java.util.List;

public interface ICustomFieldsInternal extends ICustomFields
{
  void copyFrom(IPersistentTransaction tx, ICustomFields source);

  void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> values);
  
  void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> values);
  
  public default List<CustomFieldDefinition> toCustomFieldDefinitions(List<CustomFieldValue> values)
  {
    // Every value must be a CustomFieldValueImpl, or the cast throws ClassCastException; TIMESTAMP
    // values are converted as the definitions are built.
    return values.stream()
            .map(CustomFieldValueImpl.class::cast)
            .map(f -> new CustomFieldDefinition(f.name(), f.type(), f.value()))
            .toList();
  }
}
