/*
 * Adds the request thread to the engine event and folds it into equals, hashCode and toString,
 * each built on the result of the superclass method.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Base of the events that belong to the execution of a request: they know the request thread.
 */
public abstract class RequestEvent extends BpmEngineEvent
{
  private final IRequestThread requestThread;

  protected RequestEvent(IBpmEngine source, IRequestThread requestThread)
  {
    super(source);
    this.requestThread = requestThread;
  }

  /**
   * @return the thread that executes the request
   */
  public IRequestThread getRequestThread()
  {
    return requestThread;
  }

  /**
   * Mixes the thread into the superclass hash of class and engine, so hashCode stays consistent
   * with equals, which compares the same three things.
   */
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(requestThread)
            .toHashCode();
  }

  /**
   * The instanceof test lets any request event through, but super.equals then demands the exact
   * same class; e.g. a RequestStartedEvent and a RequestFinishedEvent with the same engine and
   * thread are not equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof RequestEvent)
    {
      RequestEvent other = (RequestEvent) obj;
      return new EqualsBuilder()
              .appendSuper(super.equals(obj))
              .append(requestThread, other.requestThread)
              .isEquals();
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("requestThread", requestThread)
            .build();
  }
}
