/*
 * Records one element execution's engine time, an optional background time, and how many
 * executions were merged into it. Background time starts at Long.MIN_VALUE to mean none, and any
 * value of zero or more counts as present. addExecutionTime adds a further time and raises the
 * merge count, which starts at 1.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

class ProcessElementExecution
{
  private long executionTime, backgroundExecutionTime;
  private int mergedExecutions;
  
  ProcessElementExecution()
  {
    this.backgroundExecutionTime = Long.MIN_VALUE;
    this.mergedExecutions = 1;
  }

  void setExecutionTime(long executionTime)
  {
    this.executionTime = executionTime;
  }

  void setBackgroundExecutionTime(long executionTime)
  {
    this.backgroundExecutionTime = executionTime;
  }

  void addExecutionTime(long summand)
  {
    this.executionTime += summand;
    this.mergedExecutions += 1;
  }

  long getExecutionTime()
  {
    return this.executionTime;
  }

  boolean hasBackgroundExecution()
  {
    if (this.backgroundExecutionTime >= 0) {
      return true;
    }
    return false;
  }

  long getBackgroundExecutionTime()
  {
    return this.backgroundExecutionTime;
  }

  public int getMergedExecutions()
  {
    return mergedExecutions;
  }

}
