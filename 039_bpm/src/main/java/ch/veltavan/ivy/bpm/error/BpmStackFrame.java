/*
 * Holds one frame of a process call stack, which is the element that called another process. Text,
 * hash code and equality all delegate to that element, so two frames with equal callers are equal.
 * EMPTY_STACK is one shared empty list that cannot be modified.
 */
package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A frame of a process call stack.
 */
@PublicAPI
public class BpmStackFrame
{

  /**
   * Predefined empty stack.
   */
  public static final List<BpmStackFrame> EMPTY_STACK = Collections.emptyList();

  private final BpmProcessElement callerElement;

  /**
   * toString and hashCode dereference the caller, so it must not be null. equals compares it
   * through EqualsBuilder, which accepts null.
   */
  public BpmStackFrame(BpmProcessElement callerElement)
  {
    this.callerElement = callerElement;
  }

  /**
   * @return process element that called another process
   */
  @PublicAPI
  public BpmProcessElement getCallerElement()
  {
    return callerElement;
  }

  @Override
  public String toString()
  {
    return callerElement.toString();
  }

  @Override
  public int hashCode()
  {
    return callerElement.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // The exact class check means an instance of a subclass is never equal to a plain frame.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    BpmStackFrame other = (BpmStackFrame)obj;
    return new EqualsBuilder()
    .append(callerElement, other.callerElement)
    .isEquals();
  }

}
