/*
 * Adapter from an Ivy Time to java.util.Date, shared as SINGLETON, delegating entirely to
 * Time.toJavaDate.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class IvyTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Time, Date> {

  public static final IvyTime_to_JavaDate_AdapterRule SINGLETON = new IvyTime_to_JavaDate_AdapterRule();
  
  private IvyTime_to_JavaDate_AdapterRule() {
    super(Time.class, Date.class);
  }
  
  @Override
  public Date mapInternal(Time time) {
    return time.toJavaDate();
  }
}
