/*
 * Tells when a job, as returned by scheduleInfoFor, runs next.
 */
package ch.veltavan.ivy.job;

import java.util.Date;

public interface ScheduleInfo
{
  public Date getNextExecutionTime();

  long getTimeUntilNextExecution();

}
