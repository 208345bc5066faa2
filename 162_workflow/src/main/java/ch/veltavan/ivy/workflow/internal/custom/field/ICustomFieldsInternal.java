/*
 * Internal write operations on custom fields, each run in the given transaction: copying from
 * another field set, and creating or setting fields from a list of definitions.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;

import java.util.List;

public interface ICustomFieldsInternal extends ICustomFields
{
  void copyFrom(IPersistentTransaction tx, ICustomFields source);

  void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> definitions);

  void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> definitions);
}
