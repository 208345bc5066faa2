/*
 * Combines the intermediate event, task creator, third-party element, exception caller and
 * scriptable output contracts, adding getters for two timeouts and a program exception setting.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

public interface ThirdPartyCallAndWaitEvent extends IntermediateEvent,
  IntermediateTaskCreator,
  ThirdPartyElement,
  ExceptionCaller,
  ScriptableOutput
{
  /**
   * The call timeout and the wait timeout have distinct types, TechnicalTimeout and
   * IntermediateEventTimeout, so one cannot be passed as the other.
   */
  TechnicalTimeout getCallTimeout();

  IgnoreableExceptionConfig getProgramException();

  IntermediateEventTimeout getWaitTimeout();
}
