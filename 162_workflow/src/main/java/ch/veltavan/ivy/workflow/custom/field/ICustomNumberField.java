/*
 * Narrows the generic custom field accessors to Number, so number fields read and write Number
 * values without casts.
 */
package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

@PublicAPI
public interface ICustomNumberField extends ICustomField<Number>
{

  @Override
  @PublicAPI
  Number getOrNull();

  @Override
  @PublicAPI
  Number getOrDefault(Number defaultValue);

  @Override
  @PublicAPI
  void set(Number value);

  @Override
  @PublicAPI
  boolean compareAndSet(Number expectedValue, Number newValue);
}
