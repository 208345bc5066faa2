package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Gets fired if a process execution fails.
 *
 */
public class ProcessFailedEvent extends RequestEvent
{
  private final Throwable error;
  private final long executionTimeNano;
  
  /**
   * Creates a new event.
   * @param executionTimeNano in nanoseconds
   */
  public ProcessFailedEvent(IBpmEngine source, IRequestThread requestThread, long executionTimeNano, Throwable error)
  {
    super(source, requestThread);
    // Elapsed time in nanoseconds up to the failure; for example, 1_500_000 means 1.5 ms.
    this.executionTimeNano = executionTimeNano;
    this.error = error;
  }

  /**
   * Gets the error
   * @return Throwable
   */
  public Throwable getError()
  {
    return error;
  }
  
  /**
   * The execution time until the process failed.
   * @return the executionTimeNano
   */
  public long getExecutionTimeNano()
  {
    return executionTimeNano;
  }
  
  @Override
  public String toString()
  {
    // The error is printed through its own toString, without the stack trace.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("error", error)
            .append("executionTimeNano" , executionTimeNano)
            .build();
  }
}
