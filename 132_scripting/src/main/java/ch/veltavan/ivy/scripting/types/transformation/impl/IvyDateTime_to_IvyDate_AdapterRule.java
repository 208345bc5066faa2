/*
 * Adapter from an Ivy DateTime to an Ivy Date, shared as SINGLETON and built once through the
 * private constructor; its result is whatever getDate returns on the source.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDateTime_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date> {

  public static final IvyDateTime_to_IvyDate_AdapterRule SINGLETON = new IvyDateTime_to_IvyDate_AdapterRule();
  
  private IvyDateTime_to_IvyDate_AdapterRule() {
    super(DateTime.class, Date.class);
  }
  
  @Override
  public Date mapInternal(DateTime dateTime) {
    return dateTime.getDate();
  }
  
}
