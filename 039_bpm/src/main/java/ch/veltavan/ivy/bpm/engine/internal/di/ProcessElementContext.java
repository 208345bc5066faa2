/*
 * Tracks, per thread, which process element is being executed, using two thread-local stacks: one
 * of the elements and one of their ids. The static push and pop always touch both stacks together,
 * and current reads the top of the element stack. An instance wraps one element, and its
 * pushContext and popContext overrides delegate to those static methods.
 */
package ch.veltavan.ivy.bpm.engine.internal.di;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class ProcessElementContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<ProcessElement> currentProcessElement = IvyThreadContext.createNewIvyThreadLocalStack(IProcessElement.class.getSimpleName(), false);
  private static final IIvyThreadLocalStack<PID> currentProcessElementId = IvyThreadContext.getOrCreateNewIvyThreadLocalStack("processElement", true);

  private final ProcessElement processElement;
  
  public ProcessElementContext(ProcessElement processElement)
  {
    this.processElement = processElement;
  }
  
  @Override
  protected void pushContext()
  {
    push(this.processElement);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  /**
   * The element must not be null, because its id is read for the second stack.
   */
  public static void push(ProcessElement processElement)
  {
    currentProcessElement.push(processElement);
    currentProcessElementId.push(processElement.getId());
  }

  public static void pop()
  {
    currentProcessElement.pop();
    currentProcessElementId.pop();
  }

  public static ProcessElement current()
  {
    return currentProcessElement.peek();
  }
}
