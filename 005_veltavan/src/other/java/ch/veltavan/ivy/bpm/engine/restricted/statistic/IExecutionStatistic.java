/*
 * Contract for collecting per-element execution statistics that can be started, stopped, checked
 * for running, cleared, read as an array, and looked up by project and element id.
 */
package ch.veltavan.ivy.bpm.engine.restricted.statistic;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.value.PID;

public interface IExecutionStatistic
{
  IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic();
  
  void start();
  
  void stop();
  
  boolean isRunning();
  
  void clear();

  IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(Project lookInProject, PID pid);
}
