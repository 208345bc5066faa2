package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.workflow.ITask;

import java.util.Date;

/**
 * A single firing of an eventbean.
 */
public interface IProcessStartEventBeanFiring
{
  Date getFiringTimestamp();

  /**
   * Microseconds, the same unit as the average firing time in IProcessStartEventBeanInfo.
   */
  long getFiringTimeInMicroSeconds();

  Throwable getError();

  boolean isSuccessful();

  String getFiringReason();

  /**
   * Returns the task that was started by this firing.
   */
  ITask getStartedTask();
}
