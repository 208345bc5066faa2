package ch.veltavan.ivy.bpm.error;

import java.util.List;

/**
 * Internal use only.
 */
public interface ProcessElementContextSetter
{
  /**
   * sets the {@link BpmProcessElement} in the context of which this {@link BpmError} is created and the call stack
   * its origination point to the call stack.
   * Internal use only.
   */
  static void setProcessElementContext(BpmError error, BpmProcessElement processElement, List<BpmStackFrame> processCallStack)
  {
    // Both arguments are passed on unchanged. This method does no null check or copying.
    error.setProcessElementContext(processElement, processCallStack);
  }
}
