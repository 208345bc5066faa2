/*
 * Accumulates, for one process element, the count and the total, minimum and maximum times of
 * engine executions, with separate figures for background operations. It also carries the
 * application, version and project labels and a creation index fixed at construction.
 * addExecutions folds in every recorded execution of one request, and it adds background figures
 * only for executions that had a background part. The class has no locking of its own;
 * ProjectsExecutionStatistic calls addExecutions while holding the inner map's lock.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;

/**
 * Execution statistic of a {@link IProcessElement}.
 */
public class ProcessElementExecutionStatistic implements IProcessElementExecutionStatistic {

  private final int creationIndex;
  private long executions;
  private long processEngineExecutionTime;
  /**
   * MAX_VALUE is a sentinel so the first execution always becomes the minimum; with no executions
   * this getter reports Long.MAX_VALUE.
   */
  private long minProcessEngineExecutionTime = Long.MAX_VALUE;
  private long maxProcessEngineExecutionTime;
  private long backgroundExecutions;
  private long backgroundExecutionTime;
  private long maxBackgroundExecutionTime;
  /**
   * The same sentinel applies here, but the getter maps it to 0 when no background execution was
   * recorded.
   */
  private long minBackgroundExecutionTime = Long.MAX_VALUE;
  private final IProcessElement processElement;
  private final String appName;
  private final String projectName;
  private final String appVersion;

  /**
 * Creates a new {@link ProcessElementExecutionStatistic}.
 *
 * @param processElement the process element
 * @param creationIndex the creation index, a smaller index means the corresponding {@link IProcessElement} was executed before
 * @param appName the application name
 * @param appVersion the application version
 * @param projectName the project name
 */
public ProcessElementExecutionStatistic(IProcessElement processElement, int creationIndex, String appName,
      String appVersion, String projectName) {
    this.processElement = processElement;
    this.creationIndex = creationIndex;
    this.appName = appName;
    this.projectName = projectName;
    this.appVersion = appVersion;
  }

  @Override
  public int getExecutionOrder() {
    return this.creationIndex;
  }

  @Override
  public String getApplicationName() {
    return this.appName;
  }

  @Override
  public String getApplicationVersion() {
    return this.appVersion;
  }

  @Override
  public String getProjectName() {
    return this.projectName;
  }

  @Override
  public long getExecutions() {
    return executions;
  }

  @Override
  public long getProcessEngineExecutionTime() {
    return this.processEngineExecutionTime;
  }

  @Override
  public long getMinProcessEngineExecutionTime() {
    return this.minProcessEngineExecutionTime;
  }

  @Override
  public long getMaxProcessEngineExecutionTime() {
    return this.maxProcessEngineExecutionTime;
  }

  @Override
  public long getBackgroundExecutionTime() {
    return this.backgroundExecutionTime;
  }

  @Override
  public long getMinBackgroundExecutionTime() {
    // Returns 0 when no background execution has lowered the sentinel.
    if (minBackgroundExecutionTime == Long.MAX_VALUE) {
      return 0;
    }

    return minBackgroundExecutionTime;
  }

  @Override
  public long getMaxBackgroundExecutionTime() {
    return this.maxBackgroundExecutionTime;
  }

  @Override
  public long getBackgroundExecutions() {
    return this.backgroundExecutions;
  }

  @Override
  public IProcessElement getProcessElement() {
    return processElement;
  }

  void addExecutions(ProcessElementExecutions processElementExecutions) {
    // Each execution counts once in the engine figures; only those with a background part also
    // update the background figures.
    for (ProcessElementExecution execution : processElementExecutions.getExecutions()) {
      addExecution(execution.getExecutionTime());
      if (execution.hasBackgroundExecution()) {
        addBackgroundExecution(execution.getBackgroundExecutionTime());
      }
    }
  }

  private void addExecution(long executionTime) {
    // Example: times 5, 3, 8 give executions 3, total 16, minimum 3 and maximum 8.
    executions++;
    processEngineExecutionTime = processEngineExecutionTime + executionTime;
    if (executionTime < minProcessEngineExecutionTime) {
      minProcessEngineExecutionTime = executionTime;
    }
    if (executionTime > maxProcessEngineExecutionTime) {
      maxProcessEngineExecutionTime = executionTime;
    }
  }

  private void addBackgroundExecution(long executionTime) {
    // Background figures follow the same pattern: a count, a running sum, and a min and max over
    // all added times.
    backgroundExecutions++;
    backgroundExecutionTime += executionTime;
    if (executionTime < minBackgroundExecutionTime) {
      minBackgroundExecutionTime = executionTime;
    }
    if (executionTime > maxBackgroundExecutionTime) {
      maxBackgroundExecutionTime = executionTime;
    }
  }
}
