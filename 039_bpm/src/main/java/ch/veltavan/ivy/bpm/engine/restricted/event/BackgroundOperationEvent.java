package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Base of the events around the background operation of a process element (e.g. a call that runs
 * in another thread while the request waits).
 */
public abstract class BackgroundOperationEvent extends RequestEvent
{
  private final IProcessElement processElement;

  protected BackgroundOperationEvent(IBpmEngine bpmEngine, IRequestThread requestThread, IProcessElement processElement)
  {
    super(bpmEngine, requestThread);
    this.processElement = processElement;
  }

  /**
   * @return the element whose background operation the event is about
   */
  public IProcessElement getProcessElement()
  {
    return processElement;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("processElement", processElement)
            .build();
  }
}
