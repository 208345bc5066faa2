/*
 * Adds the duration of an element execution to the data of ElementExecutionEvent; the constructor
 * passes the parameter object on to the superclass and keeps the duration the caller supplies,
 * measuring nothing itself.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.internal.event.PostElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Sent after a process element has been executed.
 */
public class PostElementExecutionEvent extends ElementExecutionEvent
{
  private final long executionTimeNano;

  public PostElementExecutionEvent(IBpmEngine source, PostElementExecutionEventParameter param, long executionTimeNano)
  {
    super(source, param);
    this.executionTimeNano = executionTimeNano;
  }

  /**
   * @return the time the execution of the element took, in nanoseconds
   */
  public long getExecutionTimeNano()
  {
    return executionTimeNano;
  }

  /**
   * Only the text includes the duration; inherited equals and hashCode cannot see this private
   * field, so the duration plays no part in equality.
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
