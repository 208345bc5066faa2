/*
 * Immutable holder of the data that every element-execution event carries: the process element,
 * the request thread running it and the process token. The pre, post and failed parameter classes
 * extend it with their own fields.
 */
package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

public class ElementExecutionEventParameter
{
  private final IProcessElement processElement;
  private final IRequestThread requestThread;
  /**
   * May be null, because the entry-path constructor of PreElementExecutionEventParameter passes
   * null here.
   */
  private final IProcessToken processToken;

  public ElementExecutionEventParameter(IProcessElement processElement, IRequestThread requestThread, IProcessToken processToken)
  {
    this.processElement = processElement;
    this.requestThread = requestThread;
    this.processToken = processToken;
  }

  /**
   * @return the processElement
   */
  public IProcessElement getProcessElement()
  {
    return processElement;
  }

  /**
   * @return the processToken
   */
  public IProcessToken getProcessToken()
  {
    return processToken;
  }

  /**
   * @return the request thread which executes the element
   */
  public IRequestThread getRequestThread()
  {
    return requestThread;
  }
}
