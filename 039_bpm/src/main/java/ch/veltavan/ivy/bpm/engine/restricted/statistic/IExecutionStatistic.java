package ch.veltavan.ivy.bpm.engine.restricted.statistic;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Statistics are collected only between start and stop; isRunning reports which. clear discards
 * collected data. getFirst returns the first of possibly several statistics for an element.
 */
public interface IExecutionStatistic
{

  /**
   * @return process-element statistics
   *
   */
  IProcessElementExecutionStatistic[] getProcessElementExecutionStatistic();

  /**
   * Starts the statistics
   *
   */
  void start();

  /**
   * Stops the statistics
   * 
   */
  public void stop();

  /**
   * Whether statistics are being collected.
   * 
   * @return true if running, false if it will not be collected
   */
  public boolean isRunning();

  /**
   * Clears All Statistics Informations.
   *
   */
  public void clear();

  /**
   * Returns the first process element statistic for the specified process element id
   * 
   * @param processModelVersion process model version of the element
   * @param processElementId id of the process element
   * @return a process element statistic
   */
  public IProcessElementExecutionStatistic getFirstProcessElementExecutionStatistic(
          IProcessModelVersion processModelVersion, PID processElementId);

}
