/*
 * Adapter from java.util.Date to an Ivy DateTime, shared as SINGLETON and built once through the
 * private constructor, made by passing the Date to the DateTime constructor.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyDateTime_AdapterRule extends AbstractIvyAdapterRule<Date, DateTime> {

  public static final JavaDate_to_IvyDateTime_AdapterRule SINGLETON = new JavaDate_to_IvyDateTime_AdapterRule();
  
  private JavaDate_to_IvyDateTime_AdapterRule() {
    super(Date.class, DateTime.class);
  }
  
  @Override
  public DateTime mapInternal(Date externalObject) {
    return new DateTime(externalObject);
  }
}
