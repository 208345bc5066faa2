/*
 * Turns the signature of a callable start event into its simple-name form, through a shared
 * function that other code can also pass where a mapping is expected.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.start.hd;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.function.Function;

/**
 * Helper for the HD start rules.
 */
public final class HdStartRuleHelper
{
  public static final Function<CallSignature, String> AS_NAME = signature -> signature.toSimpleNameSignature();

  private HdStartRuleHelper() {}

  public static String getElementSignatureName(CallableStartEvent element)
  {
    return AS_NAME.apply(element.getSignature());
  }
}
