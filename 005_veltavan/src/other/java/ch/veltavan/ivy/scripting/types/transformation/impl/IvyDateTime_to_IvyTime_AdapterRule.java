/*
 * Adapter rule that takes the time part of a scripting DateTime through getTime. Both source and
 * target classes come from IvySysClasses.instance(): dateTimeClass and timeClass.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Converts DateTime to Time.
 */
public class IvyDateTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<DateTime, Time>
{
  public IvyDateTime_to_IvyTime_AdapterRule()
  {
    super(IvySysClasses.instance().dateTimeClass, IvySysClasses.instance().timeClass);
  }
  
  @Override
  public Time mapInternal(DateTime dateTime)
  {
    return dateTime.getTime();
  }
}
