/*
 * Adapter rule that wraps a java.util.Date in the scripting Time type through its constructor; the
 * private constructor leaves the shared SINGLETON as the only instance.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<Date, Time>
{
  public static final JavaDate_to_IvyTime_AdapterRule SINGLETON = new JavaDate_to_IvyTime_AdapterRule();
  
  private JavaDate_to_IvyTime_AdapterRule()
  {
    super(Date.class, Time.class);
  }
  
  @Override
  public Time mapInternal(Date externalObject)
  {
    return new Time(externalObject);
  }
}
