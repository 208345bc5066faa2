package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Gets fired after the finish of a background operation has finished execution.
 *
 */
public class PostFinishBackgroundOperationEvent extends BackgroundOperationEvent
{
  private final long executionTimeNano;

  /**
   * Creates a new event
   * @param executionTimeNano the time needed to finish() the operation
   */
  public PostFinishBackgroundOperationEvent(IBpmEngine bpmEngine, IRequestThread requestThread, IProcessElement element, long executionTimeNano)
  {
    super(bpmEngine, requestThread, element);
    // Nanoseconds spent in finish(); for example, 3_000_000 means 3 ms.
    this.executionTimeNano = executionTimeNano;
  }
  
  /**
   * @return the time in nanoseconds that was taken to finish() the operation
   */
  public long getExecutionTimeNano()
  {
    return executionTimeNano;
  }
  
  /**
   * Nothing here overrides equals or hashCode, so the timing plays no part in equality.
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
