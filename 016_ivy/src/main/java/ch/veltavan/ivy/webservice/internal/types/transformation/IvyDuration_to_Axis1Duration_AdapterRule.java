package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

public class IvyDuration_to_Axis1Duration_AdapterRule extends AbstractIvyAdapterRule<Duration, org.apache.axis.types.Duration>
{
  public static final IvyDuration_to_Axis1Duration_AdapterRule SINGLETON = new IvyDuration_to_Axis1Duration_AdapterRule();

  private IvyDuration_to_Axis1Duration_AdapterRule()
  {
    super(Duration.class, org.apache.axis.types.Duration.class);
  }

  @Override
  protected org.apache.axis.types.Duration mapInternal(Duration ivyObject)
  {
    // The Ivy duration is rendered with toIsoFormat, and the Axis Duration string constructor
    // parses that text.
    return new org.apache.axis.types.Duration(ivyObject.toIsoFormat());
  }
}
