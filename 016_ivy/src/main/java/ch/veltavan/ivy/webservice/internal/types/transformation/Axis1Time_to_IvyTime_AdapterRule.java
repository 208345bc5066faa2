package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import org.apache.axis.types.Time;

public class Axis1Time_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<Time, ch.veltavan.ivy.scripting.objects.Time>
{
  public static final Axis1Time_to_IvyTime_AdapterRule SINGLETON = new Axis1Time_to_IvyTime_AdapterRule();

  private Axis1Time_to_IvyTime_AdapterRule()
  {
    super(Time.class, ch.veltavan.ivy.scripting.objects.Time.class);
  }

  @Override
  protected ch.veltavan.ivy.scripting.objects.Time mapInternal(Time externalObject)
  {
    // getAsCalendar gives a Calendar, and its getTime yields the Date instant that the Ivy Time is
    // built from.
    return new ch.veltavan.ivy.scripting.objects.Time(externalObject.getAsCalendar().getTime());
  }
}
