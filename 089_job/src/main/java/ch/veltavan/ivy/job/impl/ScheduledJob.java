/*
 * Extends Job with what a scheduled execution reports: the future of its pending run, counters for
 * runs and errors, and the time and cause of the last success and failure. JobManager creates the
 * subclasses, stores the future with setFuture and cancels it with cancelFuture. run wraps the
 * inherited run in an execution timer, and the handleSuccess and handleError hooks update the
 * records.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.ScheduleInfo;
import ch.veltavan.ivy.trace.Attribute;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Defines a scheduled job.
 */
class ScheduledJob extends Job implements ScheduleInfo
{

  @MInclude
  private final EventCounter errors = new EventCounter("errors", "Number of errors while executing the job");
  @MInclude
  private final OperationExecutionCounter executions = new OperationExecutionCounter("executions", "Number of job executions", 
          "execute", "job");
  /**
   * Atomic references let values written by the thread that runs the job be read from other
   * threads.
   */
  private final AtomicReference<Throwable> lastError = new AtomicReference<>();
  private final AtomicReference<ZonedDateTime> lastSuccessTime = new AtomicReference<>();
  private final AtomicReference<ZonedDateTime> lastErrorTime = new AtomicReference<>();
  
  /**
   * Null until the manager stores the future; the next-execution getters treat null as no pending
   * run.
   */
  private ScheduledFuture<?> future;

  ScheduledJob(JobManager jobManager, IJob job)
  {
    super(jobManager, job);
  }
  
  void setFuture(ScheduledFuture<?> future)
  {
    this.future = future;
  }
  
  void cancelFuture()
  {
    if (future != null)
    {
      future.cancel(true);
    }
  }
  
  @MOperation(description = "Schedules to execute the job immediatly", impact=MOperation.Impact.ACTION)
  public void schedule()
  {
    // Triggers an extra immediate run through the manager; it is ignored while the manager is
    // stopped and does not change the regular schedule.
    getJobManager().executeOnce(this);
  }
  
  @Override
  public void run()
  {
    // The timer is stopped in finally so failed runs are timed as well.
    var watch = executions.start();
    try
    {
      super.run();
    }
    finally
    {
      watch.stop();
    }
  }

  @Override
  protected void handleSuccess()
  {
    super.handleSuccess();
    lastSuccessTime.set(ZonedDateTime.now());
  }

  @Override
  protected void handleError(Throwable ex)
  {
    super.handleError(ex);
    // The error, its time and the error count are updated together, after the inherited handling.
    lastError.set(ex);
    lastErrorTime.set(ZonedDateTime.now());
    errors.increase();
  }

  @MAttribute(description = "Gets the last time the job was executed successfully.")
  Date getLastSuccessTime()
  {
   var successTime = lastSuccessTime.get();
   if (successTime == null)
   {
     return null;
   }
   return Date.from(successTime.toInstant());
  }

  @MAttribute(description = "Gets the last time the job execution has failed.")
  Date getLastErrorTime()
  {
    var errorTime = lastErrorTime.get();
   if (errorTime == null)
   {
     return null;
   }
   return Date.from(errorTime.toInstant());
  }

  @MAttribute(description = "Gets the last job execution error.")
  Throwable getLastError()
  {
    return lastError.get();
  }

  @Override
  @MAttribute(description = "When will the job be executed the next time.")
  public Date getNextExecutionTime()
  {
    // Adds the remaining delay of the future to now; without a future the result is now. An
    // overdue task has a negative delay and so gives a time in the past.
    var nextExecution = ZonedDateTime.now();
    if (future != null)
    {
      nextExecution = nextExecution.plusNanos(future.getDelay(TimeUnit.NANOSECONDS));
    }
    return Date.from(nextExecution.toInstant());
  } 
  
  @Override
  @MAttribute(description = "Time in milliseconds until the job is executed")
  public long getTimeUntilNextExecution()
  {
    if (future == null)
    {
      // -1 marks that no future has been set yet.
      return -1L;
    }
    return future.getDelay(TimeUnit.MILLISECONDS);
  }

  long getExecutions()
  {
    return executions.getCount();
  }
  
  long getErrors()
  {
    return errors.getCount();
  }
  
  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " [name=" + getName() + ", nextExecutionTime=" + formatDate(getNextExecutionTime()) + "]";
  }

  @Override
  void attrs(List<Attribute> attrs)
  {
    super.attrs(attrs);
    attrs.add(Attribute.attribute("ivy.job.nextExecutionTime", formatDate(getNextExecutionTime())));
  }
  
  private static String formatDate(Date date)
  {
    // A new SimpleDateFormat per call, because instances of that class are not thread-safe.
    return new SimpleDateFormat("dd.MM.yy HH:mm:ss:SSS").format(date);
  }
  
}
