package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import org.apache.axis2.databinding.types.Time;

public class Axis2Time_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<Time, ch.veltavan.ivy.scripting.objects.Time>
{
  public static final Axis2Time_to_IvyTime_AdapterRule SINGLETON = new Axis2Time_to_IvyTime_AdapterRule();

  private Axis2Time_to_IvyTime_AdapterRule()
  {
    // The source and target classes are handed to the base rule.
    super(Time.class, ch.veltavan.ivy.scripting.objects.Time.class);
  }

  @Override
  protected ch.veltavan.ivy.scripting.objects.Time mapInternal(Time externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Time(externalObject.getAsCalendar().getTime());
  }
}
