/*
 * Adapter rule mapping java.sql.Date values to the scripting Date type through that type's
 * constructor; the private constructor means SINGLETON is the only instance to register or
 * reference.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlDate_to_IvyDate_AdapterRule extends
                AbstractIvyAdapterRule<java.sql.Date, ch.veltavan.ivy.scripting.objects.Date>
{
  public static final SqlDate_to_IvyDate_AdapterRule SINGLETON = new SqlDate_to_IvyDate_AdapterRule();

  private SqlDate_to_IvyDate_AdapterRule()
  {
    super(java.sql.Date.class, ch.veltavan.ivy.scripting.objects.Date.class);
  }

  @Override
  public ch.veltavan.ivy.scripting.objects.Date mapInternal(java.sql.Date externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
  }
}
