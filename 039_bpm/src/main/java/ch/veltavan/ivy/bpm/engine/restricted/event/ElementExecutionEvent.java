/*
 * Base for engine events about one process element. The constructor unpacks an
 * ElementExecutionEventParameter into the element, an optional token and the process data that
 * token holds at construction. Subclasses extend hashCode, equals and toString through
 * appendSuper, so the RequestEvent state stays part of every comparison and printout.
 */
package ch.veltavan.ivy.bpm.engine.restricted.event;

import ch.veltavan.ivy.bpm.engine.internal.event.ElementExecutionEventParameter;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * parent class of events about the execution of an {@link IProcessElement}
 */
public abstract class ElementExecutionEvent extends RequestEvent
{
  private final IProcessElement processElement;
  private final IProcessToken processToken;
  /**
   * Not final because it is only assigned when a token exists; for an event without a token it
   * stays null, and getProcessData returns that null.
   */
  private Object processData;
  
  protected ElementExecutionEvent(IBpmEngine source, ElementExecutionEventParameter param)
  {
    super(source, param.getRequestThread());
    this.processElement = param.getProcessElement();
    this.processToken = param.getProcessToken();
    // The process data is read only once, here. If the token later returns a different object from
    // getProcessData, this event does not see it.
    if (processToken != null)
    {
      this.processData = processToken.getProcessData();
    }
    
  }

  /**
   * @return {@link IProcessElement}
   */
  public IProcessElement getProcessElement()
  {
    return processElement;
  }
  
  /**
   * @return the process data of the process token, <code>null</code> if there is no token
   */
  public Object getProcessData()
  {
    return processData;
  }

  /**
   * may be <code> null </code>
   * @return {@link IProcessToken}
   */
  public IProcessToken getProcessToken()
  {
    return processToken;
  }
  
  @Override
  public int hashCode()
  {
    // processData and the token are left out of the hash. Events that are equal still share
    // processElement, so the hash stays consistent with equals.
    return new HashCodeBuilder()
            .appendSuper(super.hashCode())
            .append(processElement)
            .toHashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof ElementExecutionEvent)
    {
      ElementExecutionEvent other = (ElementExecutionEvent) obj;
      // The token itself is not compared. Only the element and the process data taken from the
      // token are compared, on top of the RequestEvent comparison.
      return new EqualsBuilder()
              .appendSuper(super.equals(obj))
              .append(processElement, other.processElement)
              .append(processData, other.processData)
              .isEquals();
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    // Needs a non-null processElement because format() is called on it. The output shows only the
    // element's optional name and its id, not the whole element.
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .appendSuper(super.toString())
            .append("processElement", processElement.format().optionalNameAndId())
            .build();
  }
}
