/*
 * Adds per-job counters and the handle of the scheduled task to a Job. Each run is timed and each
 * error counted, separately from JobManager's totals. The task's remaining delay gives the next
 * execution time, which appears in MBean attributes, in toString for the manager's log and in
 * tracing attributes. JobManager sets the future after scheduling and cancels the task through it.
 */
package ch.veltavan.ivy.job.internal;

import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.trace.Attribute;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ScheduledJob extends Job {

	@MInclude
	private EventCounter errors = new EventCounter("errors", "Number of errors while executing the job");
	@MInclude
	private OperationExecutionCounter executions = new OperationExecutionCounter("executions",
			"Number of job executions", "execute", "job");
  private ScheduledFuture<?> future;
  
  ScheduledJob(JobManager jobManager, IJob job) {
    super(jobManager, job);
  }

  void setFuture(ScheduledFuture<?> future) {
    this.future = future;
  }

  void cancelFuture() {
    if (future != null) {
      // cancel(true) also interrupts an execution in progress; before setFuture this does nothing.
      future.cancel(true);
    }
  }
  
	@Override
	public void run() {
		var watch = executions.start();
		try {
			super.run();
		} finally {
			watch.stop();
		}
	}

	@Override
	protected void handleError(Throwable ex) {
		// The parent's handling runs first, then the per-job error counter is increased.
		super.handleError(ex);
		errors.increase();
	}

  /**
   * @return the next time when this job is executed
   */
	@MAttribute(description = "When will the job be executed the next time.")
  Date getNextExecutionTime() {
    // Without a future the delay is -1, so this yields one millisecond before now.
    return new Date(System.currentTimeMillis() + getTimeUntilNextExecution());
  }

  @MAttribute(description = "Time in milliseconds until the job is executed")
  long getTimeUntilNextExecution() {
    if (future == null) {
      return -1;
    }
    return future.getDelay(TimeUnit.MILLISECONDS);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()+" [name="+getName()+", nextExecutionTime="
    		+formatDate(getNextExecutionTime())+"]";
  }

	@Override
	void attrs(List<Attribute> attrs) {
		super.attrs(attrs);
		attrs.add(Attribute.attribute("ivy.job.nextExecutionTime", formatDate(getNextExecutionTime())));
	}

	private static String formatDate(Date date) {
		// A new formatter is created on each call, so no SimpleDateFormat, which is not
		// thread-safe, is shared between threads.
		return new SimpleDateFormat("dd.MM.yy HH:mm:ss:SSS").format(date);
	}
}
