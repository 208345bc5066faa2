package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Maps a {@link java.sql.Time} to a {@link ch.veltavan.ivy.scripting.objects.Time}.
 */
public class SqlTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<java.sql.Time, ch.veltavan.ivy.scripting.objects.Time>
{

  /**
   * The instance of this class. 
   */
  public static final SqlTime_to_IvyTime_AdapterRule SINGLETON = new SqlTime_to_IvyTime_AdapterRule();

  /**
   * Private constructor to avoid instantiation from outside.
   */
  private SqlTime_to_IvyTime_AdapterRule()
  {
    // Stateless, so the single instance is shared by all callers.
    super(java.sql.Time.class, ch.veltavan.ivy.scripting.objects.Time.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ch.veltavan.ivy.scripting.objects.Time mapInternal (java.sql.Time externalObject)
  {
    // Every call builds a new ivy Time from the SQL time.
    return new ch.veltavan.ivy.scripting.objects.Time(externalObject);
  }
}
