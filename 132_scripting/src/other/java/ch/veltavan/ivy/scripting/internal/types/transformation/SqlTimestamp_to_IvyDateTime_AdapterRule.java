/*
 * Converts java.sql.Timestamp values to the scripting DateTime type: the superclass is given the
 * source and target classes, and mapInternal wraps each incoming timestamp in a new DateTime.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Maps a {@link java.sql.Timestamp} to a {@link DateTime}.
 */
public class SqlTimestamp_to_IvyDateTime_AdapterRule extends AbstractIvyAdapterRule<java.sql.Timestamp, DateTime>
{
  /**
   * The private constructor makes this eagerly built instance the only way to obtain the rule.
   */
  public static final SqlTimestamp_to_IvyDateTime_AdapterRule SINGLETON =
    new SqlTimestamp_to_IvyDateTime_AdapterRule();

  private SqlTimestamp_to_IvyDateTime_AdapterRule()
  {
    super(java.sql.Timestamp.class, DateTime.class);
  }
  
  @Override
  public DateTime mapInternal (java.sql.Timestamp externalObject)
  {
    return new DateTime(externalObject);
  }
}
