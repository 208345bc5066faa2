/*
 * Adapts a java.sql.Timestamp into the scripting DateTime type by wrapping it in a new scripting
 * DateTime object.
 */
package ch.veltavan.ivy.scripting.types.transformation.impl;

import ch.veltavan.ivy.scripting.system.IvySysClasses;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class SqlTimestamp_to_IvyDateTime_AdapterRule extends AbstractIvyAdapterRule<java.sql.Timestamp, ch.veltavan.ivy.scripting.objects.DateTime>
{
  public SqlTimestamp_to_IvyDateTime_AdapterRule()
  {
    // Hands the SQL timestamp class and the scripting date-time class from the shared
    // IvySysClasses instance to the base rule.
    super(java.sql.Timestamp.class, IvySysClasses.instance().dateTimeClass);
  }

  @Override
  public ch.veltavan.ivy.scripting.objects.DateTime mapInternal(java.sql.Timestamp externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.DateTime(externalObject);
  }
  
}
