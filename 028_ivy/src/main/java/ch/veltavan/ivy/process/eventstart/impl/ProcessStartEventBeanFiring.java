/*
 * Holds the outcome of one event bean firing: reason, timestamp, elapsed time, error and the
 * started task, all fixed at construction. The getters carry JMX item annotations, and success is
 * derived from whether an error was recorded.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanFiring;
import ch.veltavan.ivy.workflow.ITask;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

@MComposite
class ProcessStartEventBeanFiring implements IProcessStartEventBeanFiring
{
  private final Throwable error;
  private final String reason;
  /**
   * Raw firing time, 1000 times finer than the microseconds returned by
   * getFiringTimeInMicroSeconds.
   */
  private final long time;
  private final Date timestamp;
  private final ITask startedTask;

  ProcessStartEventBeanFiring(String firingReason, Date firingTimestamp, long firingTime, Throwable _error,
                              ITask _startedTask)
  {
    reason = firingReason;
    timestamp = firingTimestamp;
    time = firingTime;
    error = _error;
    startedTask = _startedTask;
  }

  @Override
  @MItem(description = "Error occured during the firing of the event bean. May be null if no error occured.")
  public Throwable getError()
  {
    return error;
  }

  @Override
  @MItem(description = "Reason why the event bean has fired")
  public String getFiringReason()
  {
    return reason;
  }

  @Override
  @MItem(description = "Firing time in micro seconds")
  public long getFiringTimeInMicroSeconds()
  {
    // Integer division truncates, for example 2,500,999 becomes 2,500 microseconds.
    return (time / 1000);
  }

  @Override
  @MItem(description = "The time the event bean has fired")
  public Date getFiringTimestamp()
  {
    return timestamp;
  }

  @Override
  @MItem
  public boolean isSuccessful()
  {
    // A firing counts as successful exactly when no error was recorded.
    if (error == null)
    {
      return true;
    }
    return false;
  }

  @Override
  public ITask getStartedTask()
  {
    return startedTask;
  }
}
