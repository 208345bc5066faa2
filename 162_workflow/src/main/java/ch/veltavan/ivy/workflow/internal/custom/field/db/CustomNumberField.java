/*
 * Fixes CustomField to Number values exposed as ICustomNumberField for any child data type D; all
 * behaviour is inherited, and metadata, parent and name pass straight through.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;

public class CustomNumberField<D extends IPersistentChildObject>
        extends CustomField<Number, D, ICustomNumberField>
        implements ICustomNumberField
{
  public CustomNumberField(
          CustomFieldMetaData<Number, D, ICustomNumberField> metaData, ICustomFieldParent parent, String name)
  {
    super(metaData, parent, name);
  }

}
