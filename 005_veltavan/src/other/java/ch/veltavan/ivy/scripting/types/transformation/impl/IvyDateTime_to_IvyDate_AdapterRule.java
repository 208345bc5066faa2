/*
 * Adapter rule that takes the date part of a scripting DateTime through getDate. The source is
 * dateTimeClass from IvySysClasses.instance(). The target is the scripting Date class itself.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Converts DateTime to Date.
 */
public class IvyDateTime_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date>
{
  public IvyDateTime_to_IvyDate_AdapterRule()
  {
    super(IvySysClasses.instance().dateTimeClass, Date.class);
  }
  
  @Override
  public Date mapInternal(DateTime dateTime)
  {
    return dateTime.getDate();
  }
}
