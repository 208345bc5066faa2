package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Sent when the execution of a request has failed.
 */
public class RequestFailedEvent extends RequestEvent
{
  private final Throwable error;
  private final long executionTimeNano;

  public RequestFailedEvent(IBpmEngine source, IRequestThread requestThread, Throwable error, long executionTimeNano)
  {
    super(source, requestThread);
    this.error = error;
    this.executionTimeNano = executionTimeNano;
  }

  /**
   * @return the error the request failed with
   */
  public Throwable getError()
  {
    return error;
  }

  /**
   * @return the time the execution took until it failed, in nanoseconds
   */
  public long getExecutionTimeNano()
  {
    return executionTimeNano;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("error", error)
            .append("executionTimeNano", executionTimeNano)
            .build();
  }
}
