package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IvyTime_to_Axis2Time_AdapterRule extends AbstractIvyAdapterRule<Time, org.apache.axis2.databinding.types.Time>
{
  public static final IvyTime_to_Axis2Time_AdapterRule SINGLETON = new IvyTime_to_Axis2Time_AdapterRule();

  private IvyTime_to_Axis2Time_AdapterRule()
  {
    super(Time.class, org.apache.axis2.databinding.types.Time.class);
  }

  @Override
  protected org.apache.axis2.databinding.types.Time mapInternal(Time ivyObject)
  {
    // A new calendar for each call keeps conversions from sharing state, and setTime replaces its
    // starting value, the current moment in the default time zone.
    Calendar cal = new GregorianCalendar();
    cal.setTime(ivyObject.toJavaDate());
    return new org.apache.axis2.databinding.types.Time(cal);
  }
}
