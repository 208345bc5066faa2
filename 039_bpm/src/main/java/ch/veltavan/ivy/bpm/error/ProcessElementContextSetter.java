package ch.veltavan.ivy.bpm.error;

import java.util.List;

/**
 * The method {@link BpmError#setProcessElementContext(BpmProcessElement, List)} is package protected. This class
 * lives in the same package and makes it accessible from outside.
 */
public final class ProcessElementContextSetter
{

  /**
   * Lets engine code outside this package attach the process context. A null element or stack is
   * rejected by BpmError.
   */
  public static void setProcessElementContext(BpmError error, BpmProcessElement processElement,
          List<BpmStackFrame> processCallStack)
  {
    error.setProcessElementContext(processElement, processCallStack);
  }

  private ProcessElementContextSetter()
  {
    // prevent instantiation of helper class
  }
}
