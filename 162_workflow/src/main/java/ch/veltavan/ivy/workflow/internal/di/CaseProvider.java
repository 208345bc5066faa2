/*
 * Supplies the case of the task that TaskContext reports as current, and throws Guice's
 * OutOfScopeException when there is none.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.restricted.di.TaskContext;

import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;

import jakarta.inject.Singleton;

/**
 * Internal provider to support injection of the current case
 */
@Singleton
public class CaseProvider implements Provider<ICase> {

  @Override
  public ICase get() {
    ITask currentTask = TaskContext.current();
    // The singleton caches nothing, so every call looks up the current task again.
    if (currentTask != null) {
      return currentTask.getCase();
    }

    throw new OutOfScopeException("No case available in the current scope/context");
  }

}
