/*
 * Accumulates the count, total, minimum and maximum of engine time, and separately of background
 * time, for one process element. It also keeps the element's application, model and version names
 * and the order index it was created with. addExecutions walks the executions of a
 * ProcessElementExecutions and adds each engine time. It adds each background time only where one
 * exists, and the getters expose the running values.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IProcessElementExecutionStatistic;

public class ProcessElementExecutionStatistic implements IProcessElementExecutionStatistic
{
  private final int creationIndex;
  private long executions, processEngineExecutionTime;
  /**
   * Minimums start at Long.MAX_VALUE so the first value always replaces them. Maximums start at 0,
   * so only positive times raise them.
   */
  private long minProcessEngineExecutionTime = Long.MAX_VALUE,
          maxProcessEngineExecutionTime;
  private long backgroundExecutions, backgroundExecutionTime,
          maxBackgroundExecutionTime;
  private long minBackgroundExecutionTime = Long.MAX_VALUE;

  private final IProcessElement processElement;

  private final String applicationName;
  private final String modelName;
  private final String versionName;

  public ProcessElementExecutionStatistic(IProcessElement processElement, int creationIndex,String applicationName, String modelName, String versionName)
  {
    this.processElement = processElement;
    this.creationIndex = creationIndex;
    this.applicationName = applicationName;
    this.modelName = modelName;
    this.versionName = versionName;
  }

  @Override
  public int getExecutionOrder()
  {
    return creationIndex;
  }

  @Override
  public String getApplicationName()
  {
    return applicationName;
  }

  @Override
  public String getModelName()
  {
    return modelName;
  }

  @Override
  public String getVersionName()
  {
    return versionName;
  }

  @Override
  public long getExecutions()
  {
    return executions;
  }

  @Override
  public long getProcessEngineExecutionTime()
  {
    return processEngineExecutionTime;
  }

  @Override
  public long getMinProcessEngineExecutionTime()
  {
    // Before any execution this returns Long.MAX_VALUE, unlike getMinBackgroundExecutionTime,
    // which maps its starting value to 0.
    return minProcessEngineExecutionTime;
  }

  @Override
  public long getMaxProcessEngineExecutionTime()
  {
    return maxProcessEngineExecutionTime;
  }

  @Override
  public long getBackgroundExecutionTime()
  {
    return backgroundExecutionTime;
  }

  @Override
  public long getMinBackgroundExecutionTime()
  {
    // With no background execution, the starting value is reported as 0: an element run twice
    // without background work gives min 0 and a count of 0.
    if (minBackgroundExecutionTime == Long.MAX_VALUE)
    {
      return 0;
    }
    return minBackgroundExecutionTime;
  }

  @Override
  public long getMaxBackgroundExecutionTime()
  {
    return maxBackgroundExecutionTime;
  }

  @Override
  public long getBackgroundExecutions()
  {
    return backgroundExecutions;
  }

  @Override
  public IProcessElement getProcessElement()
  {
    return processElement;
  }

  void addExecutions(ProcessElementExecutions processElementExecutions)
  {
    for (ProcessElementExecution execution : processElementExecutions.getExecutions())
    {
      // Example: times of 5 and 9 give 2 executions, a total of 14, a min of 5 and a max of 9.
      addExecution(execution.getExecutionTime());
      if (execution.hasBackgroundExecution())
      {
        // Background time counts only when it is zero or more, so background executions can be
        // fewer than executions.
        addBackgroundExecution(execution.getBackgroundExecutionTime());
      }
    }
  }

  private void addExecution(long executionTime)
  {
    this.executions += 1;
    this.processEngineExecutionTime += executionTime;
    if (executionTime < this.minProcessEngineExecutionTime)
    {
      this.minProcessEngineExecutionTime = executionTime;
    }
    if (executionTime > this.maxProcessEngineExecutionTime)
    {
      this.maxProcessEngineExecutionTime = executionTime;
    }
  }

  private void addBackgroundExecution(long executionTime)
  {
    this.backgroundExecutions += 1;
    this.backgroundExecutionTime += executionTime;
    if (executionTime < this.minBackgroundExecutionTime)
    {
      this.minBackgroundExecutionTime = executionTime;
    }
    if (executionTime > this.maxBackgroundExecutionTime)
    {
      this.maxBackgroundExecutionTime = executionTime;
    }
  }

}
