/*
 * Adapter rule mapping java.sql.Time values to the scripting Time type through that type's
 * constructor; the private constructor means SINGLETON is the only instance to register or
 * reference.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<java.sql.Time, ch.veltavan.ivy.scripting.objects.Time>
{
  public static final SqlTime_to_IvyTime_AdapterRule SINGLETON = new SqlTime_to_IvyTime_AdapterRule();
  
  private SqlTime_to_IvyTime_AdapterRule()
  {
    super(java.sql.Time.class, ch.veltavan.ivy.scripting.objects.Time.class);
  }
  
  @Override
  public ch.veltavan.ivy.scripting.objects.Time mapInternal(java.sql.Time externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Time(externalObject);
  }
}
