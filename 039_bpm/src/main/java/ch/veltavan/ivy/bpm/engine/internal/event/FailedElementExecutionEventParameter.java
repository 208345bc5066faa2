/*
 * Event data for a failed element execution. It adds the exception to the element, request thread
 * and token held by the base class, and ThreadLocalEventPublisher wraps it in a
 * FailedElementExecutionEvent.
 */
package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

public class FailedElementExecutionEventParameter extends ElementExecutionEventParameter
{
  private final Exception exception;

  public FailedElementExecutionEventParameter(IProcessElement processElement, Exception exception, IRequestThread requestThread, IProcessToken processToken)
  {
    super(processElement, requestThread, processToken);
    this.exception = exception;
  }
  
  /**
   * @return the exception
   */
  public Exception getException()
  {
    return exception;
  }
}
