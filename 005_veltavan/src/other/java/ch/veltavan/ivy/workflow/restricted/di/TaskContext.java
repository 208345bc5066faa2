package ch.veltavan.ivy.workflow.restricted.di;

import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * ExecutionContext for a task. The task is stored in a threadlocal and available for all logic
 * implemented in the scope of this context.
 */
public class TaskContext extends AbstractExecutionContext
{

  /**
   * One stack per thread, so popping a nested context brings back the outer task. Entries are
   * formatted by task id, or as "null".
   */
  private static IIvyThreadLocalStack<ITask> currentTask = IvyThreadContext.createNewIvyThreadLocalStack("task", true, TaskContext::format);

  private final ITask task;

  private static void format(Object value, StringBuilder b)
  {
    if (value == null)
    {
      b.append(value);
    }
    else
    {
      b.append(((ITask) value).getId());
    }
  }

  /**
   * Creates a new context for the given task.
   */
  public TaskContext(ITask task)
  {
    this.task = task;
  }

  @Override
  protected void pushContext()
  {
    // Each push needs a matching popContext on the same thread, or current() keeps returning this
    // task after the context ends.
    push(this.task);
  }

  @Override
  protected void popContext()
  {
    pop();
  }
  
  /**
   * Push the task in the context
   * @param task
   */
  public static void push(ITask task)
  {
    currentTask.push(task);
  }

  /**
   * Pop the task in the context 
   */
  public static void pop()
  {
    currentTask.pop();
  }

  /**
   * @return the task in the context of this thread, or null if no task is
   *         available. Use {@link #isActive()} to verify.
   */
  public static ITask current()
  {
    return currentTask.get();
  }

  /**
   * remove from thread
   */
  public static void remove()
  {
    currentTask.remove();
  }

  /**
   * @return true when an active task already exists
   */
  public static boolean isActive()
  {
    if (current() != null)
    {
      return true;
    }
    return false;
  }

}
