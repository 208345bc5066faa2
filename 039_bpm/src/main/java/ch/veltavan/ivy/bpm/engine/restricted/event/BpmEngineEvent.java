package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Base of the events a bpm engine sends to its {@link IBpmEngineEventListener}s. It knows the
 * engine that sent it and the time ({@link System#nanoTime()}) it was created at.
 */
public abstract class BpmEngineEvent
{
  private final IBpmEngine source;
  private final long timestampNano;

  protected BpmEngineEvent(IBpmEngine source)
  {
    this.source = source;
    this.timestampNano = System.nanoTime();
  }

  /**
   * @return the engine that sent the event
   */
  public IBpmEngine getSource()
  {
    return source;
  }

  /**
   * @return the {@link System#nanoTime()} the event was created at
   */
  public long getTimestampNano()
  {
    return timestampNano;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(getClass())
            .append(source)
            .toHashCode();
  }

  /**
   * Events are equal if they are of the same class and come from the same engine; subclasses add
   * their own fields. The creation time does not count.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    BpmEngineEvent other = (BpmEngineEvent) obj;
    return new EqualsBuilder()
            .append(source, other.source)
            .isEquals();
  }

  @Override
  public String toString()
  {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("source", source)
            .build();
  }
}
