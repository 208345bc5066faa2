/*
 * Read-only view of one process element's execution record: order, application, version, project,
 * execution counts, and total, minimum and maximum times for engine and background runs.
 * ExecutionStatisticWriter treats these times as nanoseconds.
 */
package ch.veltavan.ivy.bpm.engine.restricted.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

public interface IProcessElementExecutionStatistic
{
  int getExecutionOrder();
  
  String getApplicationName();
  
  String getApplicationVersion();

  String getProjectName();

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
