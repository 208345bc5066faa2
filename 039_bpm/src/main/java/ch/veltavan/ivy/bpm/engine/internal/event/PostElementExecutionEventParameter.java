/*
 * Carries the same data as its base class and adds nothing. Its own type lets the publisher's
 * post-element method accept only post-execution data and attach a measured execution time.
 */
package ch.veltavan.ivy.bpm.engine.internal.event;

import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

/**
 * Contains additional information about an element execution.
 */
public class PostElementExecutionEventParameter extends ElementExecutionEventParameter
{
  public PostElementExecutionEventParameter(IProcessElement processElement, IRequestThread requestThread, IProcessToken processToken)
  {
    super(processElement, requestThread, processToken);
  }
}
