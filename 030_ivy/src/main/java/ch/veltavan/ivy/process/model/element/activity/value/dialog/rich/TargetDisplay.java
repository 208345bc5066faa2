/*
 * String value object for a target display; it adds no validation of its own.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.ivy.model.SimpleValueObject;

@SuppressWarnings("serial")
public class TargetDisplay extends SimpleValueObject<String>
{

  public TargetDisplay(String value)
  {
    super(value);
  }
  
  public String getRaw()
  {
    return getValue();
  }
}
