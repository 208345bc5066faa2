/*
 * Converts an Axis 1 duration into an Ivy scripting duration by passing it through its text form;
 * the rule is stateless and is reached through one shared instance.
 */
package ch.veltavan.ivy.webservice.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import org.apache.axis.types.Duration;

public class Axis1Duration_to_IvyDuration_AdapterRule extends AbstractIvyAdapterRule<Duration, ch.veltavan.ivy.scripting.objects.Duration>
{
  public static final Axis1Duration_to_IvyDuration_AdapterRule SINGLETON = new Axis1Duration_to_IvyDuration_AdapterRule();

  private Axis1Duration_to_IvyDuration_AdapterRule()
  {
    super(Duration.class, ch.veltavan.ivy.scripting.objects.Duration.class);
  }

  @Override
  protected ch.veltavan.ivy.scripting.objects.Duration mapInternal(Duration externalObject)
  {
    // The Ivy Duration constructor parses the text that the Axis duration's toString produces.
    return new ch.veltavan.ivy.scripting.objects.Duration(externalObject.toString());
  }
}
