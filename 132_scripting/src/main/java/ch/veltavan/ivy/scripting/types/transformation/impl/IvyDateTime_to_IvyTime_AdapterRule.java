/*
 * Adapter from an Ivy DateTime to an Ivy Time, shared as SINGLETON and built once through the
 * private constructor; its result is whatever getTime returns on the source.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDateTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<DateTime, Time> {

  public static final IvyDateTime_to_IvyTime_AdapterRule SINGLETON = new IvyDateTime_to_IvyTime_AdapterRule();
  
  private IvyDateTime_to_IvyTime_AdapterRule() {
    super(DateTime.class, Time.class);
  }
  
  @Override
  public Time mapInternal(DateTime dateTime) {
    return dateTime.getTime();
  }
}
