/*
 * Adds to a request event the execution time of a finished process, in nanoseconds as the caller
 * measured it; the value is stored as given, not computed here.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Sent when a process of a request has finished successfully.
 */
public class ProcessFinishedEvent extends RequestEvent
{
  private final long executionTimeNano;

  public ProcessFinishedEvent(IBpmEngine source, IRequestThread requestThread, long executionTimeNano)
  {
    super(source, requestThread);
    this.executionTimeNano = executionTimeNano;
  }

  /**
   * @return the time the execution took, in nanoseconds
   */
  public long getExecutionTimeNano()
  {
    return executionTimeNano;
  }

  /**
   * Only the text includes the time; equals and hashCode come from RequestEvent, which compares
   * class, engine and request thread, so the time plays no part.
   */
  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("executionTimeNano", executionTimeNano)
            .build();
  }
}
