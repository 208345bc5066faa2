/*
 * Narrows the generic custom field accessors to Date, the value type that
 * CustomFieldType.TIMESTAMP reports through valueType().
 */
package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.Date;

@PublicAPI
public interface ICustomTimestampField extends ICustomField<Date>
{
  @Override
  @PublicAPI
  Date getOrNull();

  @Override
  @PublicAPI
  Date getOrDefault(Date defaultValue);

  @Override
  @PublicAPI
  void set(Date value);

  @Override
  @PublicAPI
  boolean compareAndSet(Date expectedValue, Date newValue);
}
