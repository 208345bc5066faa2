/*
 * Adapter rule that builds a scripting Time from a java.util.Date through the Time constructor.
 * The target is timeClass from IvySysClasses.instance().
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

public class JavaDate_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<Date,Time>
{
  public JavaDate_to_IvyTime_AdapterRule()
  {
    super(Date.class,IvySysClasses.instance().timeClass);
  }
  
  @Override
  public Time mapInternal(Date externalObject)
  {
    return new Time(externalObject);
  }
}
