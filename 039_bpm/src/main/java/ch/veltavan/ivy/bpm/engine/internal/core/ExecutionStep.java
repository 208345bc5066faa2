/*
 * Base type for one unit of work in the execution queue: execute returns the ExecutionResult that
 * describes what follows. The send methods report the step to an event publisher before it runs,
 * after it runs, or when it fails.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.error.BpmError;

public abstract class ExecutionStep {

  public abstract ExecutionResult execute(ExecutionContext executionContext) throws BpmError;

  public abstract void sendPreExecutionEvent(IEventPublisherInternal eventSender,
          RequestThread requestThread);

  public abstract void sendPostExecutionEvent(IEventPublisherInternal eventSender, ExecutionResult result,
          RequestThread requestThread);

  public abstract void sendFailedExecutionEvent(IEventPublisherInternal eventSender, RequestThread requestThread,
          Exception exception);

  /**
   * Defaults to null for steps not bound to a single element; element-based subclasses override
   * it.
   */
  public ProcessElement getProcessElement() {
    return null;
  }
}
