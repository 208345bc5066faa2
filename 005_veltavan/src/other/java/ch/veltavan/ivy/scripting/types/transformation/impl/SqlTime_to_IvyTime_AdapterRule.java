/*
 * Adapts a java.sql.Time into the scripting Time type by wrapping it in a new scripting Time
 * object.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<java.sql.Time, ch.veltavan.ivy.scripting.objects.Time>
{
  public SqlTime_to_IvyTime_AdapterRule()
  {
    // Hands the SQL source class and the scripting time class from the shared IvySysClasses
    // instance to the base rule.
    super(java.sql.Time.class, IvySysClasses.instance().timeClass);
  }

  @Override
  public ch.veltavan.ivy.scripting.objects.Time mapInternal(java.sql.Time externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Time(externalObject);
  }
}
