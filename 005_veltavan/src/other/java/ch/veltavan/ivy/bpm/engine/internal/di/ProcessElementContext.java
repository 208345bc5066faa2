/*
 * Tracks the process element being executed on two per-thread stacks, one holding the element and
 * one its PID, always pushed and popped together. An instance pushes its element when its context
 * is entered and pops it when it is left. The static push and pop can also be called directly but
 * must stay balanced. current reads the top element without removing it.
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
  private static final IIvyThreadLocalStack<ProcessElement> currentProcessElement = IvyThreadContext.createNewIvyThreadLocalStack(
          IProcessElement.class.getSimpleName(), false);
  private static final IIvyThreadLocalStack<PID> currentProcessElementId = IvyThreadContext.getOrCreateNewIvyThreadLocalStack(
          "" + "processElement", true);

  private final ProcessElement processElement;

  public ProcessElementContext(ProcessElement processElement)
  {
    this.processElement = processElement;
  }

  @Override
  protected void pushContext()
  {
    push(processElement);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  public static void push(ProcessElement processElement)
  {
    // The element goes on its stack before its PID; pop removes one entry from each, so one push
    // must match one pop.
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
