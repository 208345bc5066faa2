package ch.veltavan.ivy.bpm.error;

import ch.veltavan.api.PublicAPI;

import java.util.Collections;
import java.util.List;

/**
 * This represents a call to other processes, a so called subprocess call.
 * @see BpmError#getProcessCallStack()
 */
@PublicAPI
public interface BpmStackFrame
{
  /**
   * constant empty stack
   */
  List<BpmStackFrame> EMPTY_STACK = Collections.emptyList();
  
  /**
   * @return the {@link BpmProcessElement}, e.g. the call element or the "within" element
   */
  @PublicAPI
  BpmProcessElement getCallerElement();
}
