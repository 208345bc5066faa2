/*
 * Narrows the generic custom field accessors to String; the STRING and TEXT constants of
 * CustomFieldType both return this interface.
 */
package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface ICustomStringField extends ICustomField<String>
{

  @Override
  @PublicAPI
  String getOrNull();

  @Override
  @PublicAPI
  String getOrDefault(String defaultValue);

  @Override
  @PublicAPI
  void set(String value);

  @Override
  @PublicAPI
  boolean compareAndSet(String expectedValue, String newValue);
}
