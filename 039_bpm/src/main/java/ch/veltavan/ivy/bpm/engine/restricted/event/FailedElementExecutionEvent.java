/*
 * Adds the exception of a failed element execution to the data of ElementExecutionEvent; the
 * constructor hands the parameter object to the superclass and reads the exception out of it.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.internal.event.FailedElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Sent when the execution of a process element has failed.
 */
public class FailedElementExecutionEvent extends ElementExecutionEvent
{
  private final Exception exception;

  public FailedElementExecutionEvent(IBpmEngine source, FailedElementExecutionEventParameter param)
  {
    super(source, param);
    this.exception = param.getException();
  }

  /**
   * @return the exception the execution failed with
   */
  public Exception getException()
  {
    return exception;
  }

  /**
   * Only the text includes the exception; inherited equals and hashCode cannot see this private
   * field, so the exception plays no part in equality.
   */
  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("exception", exception)
            .build();
  }
}
