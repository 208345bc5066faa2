/*
 * Event raised when a request stops, carrying the breakpoint it stopped at if there is one. A null
 * breakpoint is wrapped into an empty Optional, so getBreakpoint never returns null and equals can
 * compare the Optionals directly.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

import java.util.Optional;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Gets fired when a request is suspended, optionally at a breakpoint.
 * 
 *
 */
public class RequestSuspendedEvent extends RequestEvent
{
  private final Optional<IIvyBreakpoint> breakpoint;
  
  /**
   * Create a new event.
   * @param breakpoint may be <code>null</code>
   */
  public RequestSuspendedEvent(IBpmEngine source, IRequestThread requestThread, IIvyBreakpoint breakpoint)
  {
    super(source, requestThread);
    this.breakpoint = Optional.ofNullable(breakpoint);
  }

  /**
   * @return {@link Optional<IIvyBreakpoint>}
   */
  public Optional<IIvyBreakpoint> getBreakpoint()
  {
    return breakpoint;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof RequestSuspendedEvent)
    {
      RequestSuspendedEvent other = (RequestSuspendedEvent) obj;
      // Two Optionals are equal when both are empty or both hold equal breakpoints. hashCode is
      // not overridden here, so it comes from RequestEvent.
      return new EqualsBuilder()
              .appendSuper(super.equals(obj))
              .append(breakpoint, other.breakpoint)
              .isEquals();
    }
    return false;
  }
}
