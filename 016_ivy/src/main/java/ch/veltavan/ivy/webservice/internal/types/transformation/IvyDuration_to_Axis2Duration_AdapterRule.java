package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDuration_to_Axis2Duration_AdapterRule extends AbstractIvyAdapterRule<Duration, org.apache.axis2.databinding.types.Duration>
{
  /**
   * This is the shared, stateless instance, and the private constructor stops any other from being
   * made.
   */
  public static final IvyDuration_to_Axis2Duration_AdapterRule SINGLETON = new IvyDuration_to_Axis2Duration_AdapterRule();

  private IvyDuration_to_Axis2Duration_AdapterRule()
  {
    super(Duration.class, org.apache.axis2.databinding.types.Duration.class);
  }

  @Override
  protected org.apache.axis2.databinding.types.Duration mapInternal(Duration ivyObject)
  {
    return new org.apache.axis2.databinding.types.Duration(ivyObject.toIsoFormat());
  }
}
