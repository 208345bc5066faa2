package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;

/**
 * Pause the current process on a method call and wait for an arbitrary
 * external event to further the process.
 * Additional information can be retrieved
 * from the event (via outgoing the waiting flow).
 */
public interface CallAndWaitEvent extends IntermediateEvent,
        JavaBeanBased,
        IntermediateTaskCreator,
        ExceptionCaller,
        ScriptableOutput
{
  /**
   * Timeout for the method call itself, configured separately from the wait timeout.
   */
  TechnicalTimeout getCallTimeout();
  IgnoreableExceptionConfig getProgramException();
  /**
   * Timeout for the waiting phase after the call, distinct from getCallTimeout.
   */
  IntermediateEventTimeout getWaitTimeout();
}
