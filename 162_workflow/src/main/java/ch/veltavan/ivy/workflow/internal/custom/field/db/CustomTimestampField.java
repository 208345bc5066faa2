/*
 * Binds CustomField to Date values exposed as ICustomTimestampField. Only set changes behaviour,
 * passing the value through CustomFieldUtil before storing it; the other overrides call the
 * superclass unchanged.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldUtil;

import java.util.Date;

public class CustomTimestampField<D extends IPersistentChildObject>
        extends CustomField<Date, D, ICustomTimestampField>
        implements ICustomTimestampField
{

  public CustomTimestampField(
          CustomFieldMetaData<Date, D, ICustomTimestampField> metaData, ICustomFieldParent parent, String name)
  {
    super(metaData, parent, name);
  }

  /** @see CustomField#getOrDefault(java.lang.Object) */
  @Override
  public Date getOrDefault(Date defaultValue)
  {
    // Returns what the superclass yields; no conversion from the stored timestamp happens here.
    return super.getOrDefault(defaultValue);
  }

  /** 
   * Stores the value converted to a timestamp.
   * 
   * @see CustomField#set(java.lang.Object)
   */
  @Override
  public void set(Date value)
  {
    super.set(CustomFieldUtil.convertDateToTimestamp(value));
  }

  /** @see CustomField#compareAndSet(java.lang.Object, java.lang.Object) */
  @Override
  public boolean compareAndSet(Date expectedValue, Date newValue)
  {
    // Both dates reach the superclass as passed, without the conversion that set applies.
    return super.compareAndSet(expectedValue, newValue);
  }

}
