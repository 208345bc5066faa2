/*
 * Records the timed executions of one process element within a request as an ordered list, and the
 * last entry is the one that background and additional times are applied to. elementExecuted
 * either starts a new entry or, for element types whose runs are merged, adds the time to the last
 * entry. A counter shared by all instances stamps each new instance with its creation order until
 * resetExecutionOrder sets it back to zero.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class ProcessElementExecutions {

  private final IProcessElement processElement;
  private final List<ProcessElementExecution> executions = new ArrayList<>();

  private long backgroundExecutionStartTime;
  /**
   * Taken from the static counter at construction, so it orders instances across every request
   * that created one since the last reset.
   */
  private final int firstExecutionOrder;

  ProcessElementExecutions(IProcessElement processElement) {
    this.processElement = processElement;
    this.firstExecutionOrder = executionOrderCreator.getAndIncrement();
  }

  IProcessElement getProcessElement() {
    return processElement;
  }

  int getFirstExecutionOrder() {
    return firstExecutionOrder;
  }

  List<ProcessElementExecution> getExecutions() {
    return executions;
  }

  void addExecution(long executionTime) {
    ProcessElementExecution execution = new ProcessElementExecution();
    executions.add(execution);
    execution.setExecutionTime(executionTime);
  }

  void addBackgroundExecution(long executionTime) {
    ProcessElementExecution lastExecution = getLastExecution();
    lastExecution.setBackgroundExecutionTime(executionTime);
  }

  void addAdditionalTimeToLastExecution(long executionTime) {
    ProcessElementExecution lastExecution = getLastExecution();
    lastExecution.addExecutionTime(executionTime);
  }

  /**
   * Background and additional time both go through here, so each throws IllegalStateException when
   * no execution has been recorded yet.
   */
  private ProcessElementExecution getLastExecution() {
    if (executions.isEmpty()) {
      throw new IllegalStateException("There is no last exection available");
    }
    return executions.get(executions.size() - 1);
  }

  void setBackgroundExecutionStartTime(long backgroundExecutionStartTime) {
    this.backgroundExecutionStartTime = backgroundExecutionStartTime;
  }

  long getBackgroundExecutionStartTime() {
    return backgroundExecutionStartTime;
  }

  void elementExecuted(long executionTimeNano) {
    int merge = getNumberOfExecutionsToMerge();
    if (merge <= 1) {
      addExecution(executionTimeNano);
    } else {
      mergeExecution(merge, executionTimeNano);
    }
  }

  /**
   * Gives the number of runs that make up one logical execution: a Join counts one per flow input,
   * embedded elements and sub process calls count two, and every other type counts one.
   */
  private int getNumberOfExecutionsToMerge() {
    if ("Join".equals(processElement.getType())) {
      return processElement.getFlowInputNames().size();
    }
    if ("EmbeddedProcessElement".equals(processElement.getType())) {
      return 2;
    }
    if ("SubProcessCall".equals(processElement.getType())) {
      return 2;
    }
    return 1;
  }

  private void mergeExecution(int numberOfExecutionsToMerge, long executionTimeNano) {
    if (executions.size() == 0) {
      addExecution(executionTimeNano);
      return;
    }

    ProcessElementExecution lastExecution = getLastExecution();
    // Example: a Join with three flow inputs gives 3, and while the last entry reports fewer than
    // 3 merged executions the time is added to it; otherwise a new entry starts.
    if (lastExecution.getMergedExecutions() < numberOfExecutionsToMerge) {
      addAdditionalTimeToLastExecution(executionTimeNano);
    } else {
      addExecution(executionTimeNano);
    }
  }

  private static AtomicInteger executionOrderCreator = new AtomicInteger(0);

  static void resetExecutionOrder() {
    executionOrderCreator.set(0);
  }
}
