package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IvyTime_to_Axis1Time_AdapterRule extends AbstractIvyAdapterRule<Time, org.apache.axis.types.Time>
{
  public static final IvyTime_to_Axis1Time_AdapterRule SINGLETON = new IvyTime_to_Axis1Time_AdapterRule();

  private IvyTime_to_Axis1Time_AdapterRule()
  {
    super(Time.class, org.apache.axis.types.Time.class);
  }

  @Override
  protected org.apache.axis.types.Time mapInternal(Time ivyObject)
  {
    // A new GregorianCalendar takes the default time zone, and setTime replaces its current
    // instant with the Ivy time's.
    Calendar cal = new GregorianCalendar();
    cal.setTime(ivyObject.toJavaDate());
    return new org.apache.axis.types.Time(cal);
  }
}
