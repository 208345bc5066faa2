/*
 * Initialization rule for Apache Axis2 Duration values, reached only through SINGLETON because the
 * constructor is private. Each default is a new Duration parsed from the ISO text of
 * IvyDefaultValues.DEFAULT_DURATION, and the invalid value is null.
 */
package ch.veltavan.ivy.webservice.internal.types.initialization;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import org.apache.axis2.databinding.types.Duration;

public class Axis2Duration_InitializationRule extends AbstractIvyInitializationRule<Duration>
{
  public static final Axis2Duration_InitializationRule SINGLETON = new Axis2Duration_InitializationRule();

  private Axis2Duration_InitializationRule()
  {
    super(Duration.class, AbstractIvyInitializationRule.Kind.MUTABLE, true);
  }
  
  @Override
  public Duration getDefaultObject()
  {
    return new Duration(IvyDefaultValues.DEFAULT_DURATION.toIsoFormat());
  }
  
  @Override
  public Duration getInvalidValue()
  {
    return null;
  }
}
