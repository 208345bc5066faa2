/*
 * Wraps a dialog field id string as a value object; the constructor rejects an empty value,
 * checked after the superclass has received it.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;

@SuppressWarnings("serial")
public class TargetDialogFieldId extends SimpleValueObject<String>
{

  public TargetDialogFieldId(String panelFieldName)
  {
    super(panelFieldName);
    API.checkParameterNotEmpty(panelFieldName, "panelFieldName");
  }

  public String getRawId()
  {
    return getValue();
  }
}
