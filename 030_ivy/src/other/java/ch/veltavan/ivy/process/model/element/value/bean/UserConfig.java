/*
 * Holds a raw user configuration string as a value object; isEmpty treats both null and the empty
 * string as unset.
 */
package ch.veltavan.ivy.process.model.element.value.bean;

import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

public class UserConfig extends SimpleValueObject<String>
{
  public UserConfig(String value)
  {
    super(value);
  }

  public String getRawValue()
  {
    return getValue();
  }

  public boolean isEmpty()
  {
    return StringUtils.isEmpty(getValue());
  }
}
