/*
 * Adapter rule that converts a scripting Time to java.util.Date through toJavaDate. The source is
 * timeClass from IvySysClasses.instance().
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Time -> java.util.Date.
 */
public class IvyTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Time, Date>
{
  public IvyTime_to_JavaDate_AdapterRule()
  {
    super(IvySysClasses.instance().timeClass, Date.class);
  }
  
  @Override
  public Date mapInternal(Time time)
  {
    return time.toJavaDate();
  }
}
