/*
 * Per-element execution counts and times. ExecutionStatisticWriter prints each one as a row,
 * formatting the times as nanoseconds and keeping engine-side and background executions in
 * separate columns.
 */
package ch.veltavan.ivy.bpm.engine.restricted.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

public interface IProcessElementExecutionStatistic
{
  int getExecutionOrder();

  String getApplicationName();

  String getModelName();

  String getVersionName();
  
  long getExecutions();
  
  long getProcessEngineExecutionTime();
  
  long getMinProcessEngineExecutionTime();
  
  long getMaxProcessEngineExecutionTime();
  
  long getBackgroundExecutionTime();
  
  long getMinBackgroundExecutionTime();
  
  long getMaxBackgroundExecutionTime();
  
  long getBackgroundExecutions();
  
  IProcessElement getProcessElement();
}
