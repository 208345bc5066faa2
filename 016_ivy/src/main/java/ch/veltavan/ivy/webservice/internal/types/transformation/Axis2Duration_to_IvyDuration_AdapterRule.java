package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import org.apache.axis2.databinding.types.Duration;

public class Axis2Duration_to_IvyDuration_AdapterRule extends AbstractIvyAdapterRule<Duration, ch.veltavan.ivy.scripting.objects.Duration>
{
  /**
   * The private constructor leaves this as the only instance, and the rule holds no fields of its
   * own.
   */
  public static final Axis2Duration_to_IvyDuration_AdapterRule SINGLETON = new Axis2Duration_to_IvyDuration_AdapterRule();

  private Axis2Duration_to_IvyDuration_AdapterRule()
  {
    super(Duration.class, ch.veltavan.ivy.scripting.objects.Duration.class);
  }

  @Override
  protected ch.veltavan.ivy.scripting.objects.Duration mapInternal(Duration externalObject)
  {
    return new ch.veltavan.ivy.scripting.objects.Duration(externalObject.toString());
  }
}
