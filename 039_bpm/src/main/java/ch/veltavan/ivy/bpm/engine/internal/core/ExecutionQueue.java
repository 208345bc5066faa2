/*
 * First-in-first-out queue of ExecutionStep objects: push and pushAll append at the tail and pop
 * takes from the head. When no steps are queued, pop falls back to the background task executor.
 * hasWork stays true as long as that executor reports running tasks.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskExecutor;

import jakarta.inject.Inject;

import java.util.LinkedList;
import java.util.List;

public class ExecutionQueue {

  private final LinkedList<ExecutionStep> executionSteps = new LinkedList<ExecutionStep>();
  /**
   * Filled by injection, so hasWork, pop and getBackgroundTaskExecutor all need injection to have
   * happened before they are used.
   */
  @Inject
  private BackgroundTaskExecutor backgroundTaskExecutor;

  public void pushAll(List<ExecutionStep> processElementExecutions) {
    this.executionSteps.addAll(processElementExecutions);
  }

  public void push(ExecutionStep processEntryExecution) {
    executionSteps.addLast(processEntryExecution);
  }

  public boolean hasWork() {
    if (executionSteps.isEmpty() && !backgroundTaskExecutor.hasRunningTasks()) {
      return false;
    } else {
      return true;
    }
  }

  public ExecutionStep pop() {
    if (!executionSteps.isEmpty()) {
      return executionSteps.pollFirst();
    } else {
      // Blocks until next Step is available.
      // This guarantees that the Execution Queue is never empty unless
      // hasWork() returns false.
      return backgroundTaskExecutor.waitForNextExecutionStep();
    }
  }

  public BackgroundTaskExecutor getBackgroundTaskExecutor() {
    return backgroundTaskExecutor;
  }

}
