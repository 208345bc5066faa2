/*
 * Adapter rule mapping java.sql.Timestamp values to the scripting DateTime type through that
 * type's constructor; the private constructor means SINGLETON is the only instance to register or
 * reference.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlTimestamp_to_IvyDateTime_AdapterRule extends
                AbstractIvyAdapterRule<java.sql.Timestamp, DateTime>
{
  public static final SqlTimestamp_to_IvyDateTime_AdapterRule SINGLETON = new SqlTimestamp_to_IvyDateTime_AdapterRule();

  private SqlTimestamp_to_IvyDateTime_AdapterRule()
  {
    super(java.sql.Timestamp.class, DateTime.class);
  }

  @Override
  public DateTime mapInternal(java.sql.Timestamp externalObject)
  {
    return new DateTime(externalObject);
  }
}
