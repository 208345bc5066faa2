package ch.veltavan.ivy.workflow.restricted.di;

import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Task context.
 *
 */
public class TaskContext extends AbstractExecutionContext
{
  /**
   * One stack per thread holds the tasks; the formatter makes entries show as task ids in logs and
   * debug output.
   */
  private static IIvyThreadLocalStack<ITask> currentTask =
          IvyThreadContext.createNewIvyThreadLocalStack("task", true, TaskContext::format);

  /** Format output for log and debug purpose */
  private static void format(Object value, StringBuilder b)
  {
    // A null entry prints as "null" rather than failing on the cast.
    if (value == null) {
      b.append(value);
    }
    else {
      b.append(((ITask) value).getId());
    }
  }

  private final ITask task;

  public TaskContext(ITask task)
  {
    this.task = task;
  }

  @Override
  protected void pushContext()
  {
    // Every push here must be matched by exactly one pop in popContext, or the thread's current
    // task stays wrong.
    push(task);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  /**
   * Push the task on an instance-thread-local stack
   *
   * @param task
   */
  public static void push(ITask task)
  {
    currentTask.push(task);
  }

  /**
   * Pop a task from an instance-thread-local stack
   */
  public static void pop()
  {
    currentTask.pop();
  }

  /**
   * Get task from the topmost context
   *
   * @return task or {@code null} if the stack is empty
   */
  public static ITask current()
  {
    return currentTask.get();
  }

  /**
   * Clear all context values. It is mostly used to reset all context values at one time.
   */
  public static void remove()
  {
    currentTask.remove();
  }

  /**
   * @return {@code true} if a value is associated to the current thread. Indicates that an Ivy Task-Context is currently
   *         set on this thread.
   */
  public static boolean isActive()
  {
    // A pushed null task also counts as inactive.
    return current() != null;
  }

}
