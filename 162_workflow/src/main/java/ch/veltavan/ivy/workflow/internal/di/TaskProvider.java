/*
 * Supplies the task that TaskContext reports as current, as a singleton that caches nothing.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

/**
 * Internal provider to support injection of the current task
 */
@Singleton
public class TaskProvider implements Provider<ITask> {

  @Override
  public ITask get() {
    ITask currentTask = TaskContext.current();
    if (currentTask != null) {
      return currentTask;
    }

    // Throwing instead of returning null makes injection outside a task context fail at once.
    throw new OutOfScopeException("No task available in the current scope/context");
  }

}
