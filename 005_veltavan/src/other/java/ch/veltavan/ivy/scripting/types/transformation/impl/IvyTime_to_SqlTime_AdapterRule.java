/*
 * Adapter rule that converts a scripting Time to java.sql.Time.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Time -> java.sql.Time
 */
public class IvyTime_to_SqlTime_AdapterRule extends AbstractIvyAdapterRule<Time, java.sql.Time>
{
  public IvyTime_to_SqlTime_AdapterRule()
  {
    super(IvySysClasses.instance().timeClass, java.sql.Time.class);
  }
  
  @Override
  public java.sql.Time mapInternal(Time ivyScriptObject)
  {
    // Builds the java.sql.Time from the epoch milliseconds of the java.util.Date returned by
    // toJavaDate.
    return new java.sql.Time(ivyScriptObject.toJavaDate().getTime());
  }
}
