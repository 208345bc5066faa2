/*
 * Record that wraps a single caller element as one process call stack frame; its string form is
 * that element's own toString.
 */
package ch.veltavan.ivy.bpm.error.impl;

import ch.veltavan.ivy.bpm.error.BpmProcessElement;
import ch.veltavan.ivy.bpm.error.BpmStackFrame;

public record BpmStackFrameImpl(BpmProcessElement callerElement) implements BpmStackFrame
{

  @Override
  public BpmProcessElement getCallerElement()
  {
    return callerElement;
  }
  
  @Override
  public String toString()
  {
    return callerElement.toString();
  }
}
