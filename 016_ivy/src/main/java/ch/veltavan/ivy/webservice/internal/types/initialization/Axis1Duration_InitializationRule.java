/*
 * Initialization rule for Apache Axis 1 Duration values, reached only through SINGLETON because
 * the constructor is private. Each default is a new Duration parsed from the ISO text of
 * IvyDefaultValues.DEFAULT_DURATION, and the invalid value is null.
 */
package ch.veltavan.ivy.webservice.internal.types.initialization;

import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyInitializationRule;

import org.apache.axis.types.Duration;

public class Axis1Duration_InitializationRule extends AbstractIvyInitializationRule<Duration>
{
  public static final Axis1Duration_InitializationRule SINGLETON = new Axis1Duration_InitializationRule();

  private Axis1Duration_InitializationRule()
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
