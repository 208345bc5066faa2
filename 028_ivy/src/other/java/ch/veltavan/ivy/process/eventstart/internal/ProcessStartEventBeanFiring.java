/*
 * Records one firing of a start event bean: its reason, timestamp, raw time, and either the error
 * it raised or the task it started. All values are set once in the constructor. The getters are
 * annotated as items, and success is worked out from the error alone.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanFiring;
import ch.veltavan.ivy.workflow.ITask;

import com.axonivy.jmx.MComposite;
import com.axonivy.jmx.MItem;

import java.util.Date;

@MComposite
class ProcessStartEventBeanFiring implements IProcessStartEventBeanFiring
{
  private Throwable error;
  private String reason;
  private long time;
  private Date timestamp;
  private ITask startedTask;

  ProcessStartEventBeanFiring(String firingReason, Date firingTimestamp, long firingTime, Throwable firingError, ITask firingStartedTask)
  {
    assert(firingReason!=null):"Parameter firingReason must not be null";
    assert(firingTimestamp!=null):"Parameter firingTimestamp must not be null";
    // With assertions enabled, exactly one of error and startedTask must be non-null.
    assert((firingError!=null && firingStartedTask==null) ||
           (firingError==null && firingStartedTask!=null)):
      "Either parameter _error or _startedTask must be null";

    this.reason = firingReason;
    this.timestamp = firingTimestamp;
    this.time = firingTime;
    this.error = firingError;
    this.startedTask = firingStartedTask;
  }

  @Override
  @MItem(description = "Error occured during the firing of the event bean. May be null if no error occured.")
  public Throwable getError()
  {
    return this.error;
  }

  @Override
  @MItem(description = "Reason why the event bean has fired")
  public String getFiringReason()
  {
    return this.reason;
  }

  @Override
  @MItem(description = "Firing time in micro seconds")
  public long getFiringTimeInMicroSeconds()
  {
    // Divides the stored time by 1000 with truncation, so 2500999 gives 2500. The stored value is
    // in units a thousand times finer than the result.
    return this.time / 1000;
  }

  @Override
  @MItem(description = "The time the event bean has fired")
  public Date getFiringTimestamp()
  {
    return this.timestamp;
  }

  @Override
  @MItem
  public boolean isSuccessful()
  {
    // Success depends only on a null error; startedTask is not checked.
    if(this.error == null)
    {
      return true;
    }

    return false;
  }

  @Override
  public ITask getStartedTask()
  {
    return this.startedTask;
  }
}
