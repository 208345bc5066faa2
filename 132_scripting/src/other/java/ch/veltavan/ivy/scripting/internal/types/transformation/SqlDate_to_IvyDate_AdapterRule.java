package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Maps a {@link java.sql.Date} to a {@link ch.veltavan.ivy.scripting.objects.Date}.
 */
public class SqlDate_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<java.sql.Date, ch.veltavan.ivy.scripting.objects.Date>
{
  /**
   * The instance of this class. 
   */
  public static final SqlDate_to_IvyDate_AdapterRule SINGLETON = new SqlDate_to_IvyDate_AdapterRule();

  /**
   * Private constructor to avoid instantiation from outside.
   */
  private SqlDate_to_IvyDate_AdapterRule()
  {
    // Stateless, so the single instance is shared by all callers.
    super(java.sql.Date.class, ch.veltavan.ivy.scripting.objects.Date.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ch.veltavan.ivy.scripting.objects.Date mapInternal (java.sql.Date externalObject)
  {
    // Every call builds a new ivy Date from the SQL date.
    return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
  }
}
