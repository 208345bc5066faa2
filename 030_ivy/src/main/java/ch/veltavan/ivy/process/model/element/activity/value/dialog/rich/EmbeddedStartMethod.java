/*
 * Wraps a start method name as a string value object; the constructor rejects an empty value.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;

@SuppressWarnings("serial")
public class EmbeddedStartMethod extends SimpleValueObject<String>
{

  public EmbeddedStartMethod(String rawStartMethod)
  {
    super(rawStartMethod);
    // This check runs only after super, because Java requires the superclass call first.
    API.checkParameterNotEmpty(rawStartMethod, "rawStartMethod");
  }

  public String getRawStartMethod()
  {
    return getValue();
  }
}
