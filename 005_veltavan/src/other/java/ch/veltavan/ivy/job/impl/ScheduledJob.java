/*
 * Adds run statistics, visible over JMX, to a Job that is driven by a ScheduledFuture. run wraps
 * the inherited run in an execution stopwatch. The handleSuccess and handleError overrides record
 * the last success time, the last error and its time, and count errors, and the getters turn these
 * into Date values. The future comes from setFuture and is what the next-execution getters read;
 * until it is set they fall back to now or -1.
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

public class ScheduledJob extends Job implements ScheduleInfo {

	@MInclude
	private final EventCounter errors = new EventCounter("errors", "Number of errors while executing the job");
	@MInclude
	private final OperationExecutionCounter executions =
			new OperationExecutionCounter("executions", "Number of job executions", "execute", "job");
	/**
	 * These are atomic references because the thread running the job sets them while the getters
	 * may read them from another thread; each stays null until the first success or error.
	 */
	private final AtomicReference<Throwable> lastError = new AtomicReference<>();
	private final AtomicReference<ZonedDateTime> lastSuccessTime = new AtomicReference<>();
	private final AtomicReference<ZonedDateTime> lastErrorTime = new AtomicReference<>();
	private ScheduledFuture<?> future;

	ScheduledJob(JobManager jobManager, IJob job) {
		super(jobManager, job);
	}

	void setFuture(ScheduledFuture<?> future) {
		this.future = future;
	}

	void cancelFuture(boolean mayInterruptIfRunning) {
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Hands this job to the job manager for one extra execution, on top of whatever schedule the
	 * future holds.
	 */
	@MOperation(description = "Schedules to execute the job immediatly", impact = MOperation.Impact.ACTION)
	public void schedule() {
		getJobManager().executeOnce(this);
	}

	@Override
	public void run() {
		// The stopwatch starts before the inherited run and stops in finally, so the timing also
		// ends when the run throws.
		OperationExecutionCounter.StopWatch watch = executions.start();
		try {
			super.run();
		} finally {
			watch.stop();
		}
	}

	@Override
	protected void handleSuccess() {
		super.handleSuccess();
		lastSuccessTime.set(ZonedDateTime.now());
	}

	@Override
	protected void handleError(Throwable ex) {
		super.handleError(ex);
		lastError.set(ex);
		lastErrorTime.set(ZonedDateTime.now());
		errors.increase();
	}

	@MAttribute(description = "Gets the last time the job was executed successfully.")
	public Date getLastSuccessTime() {
		var successTime = lastSuccessTime.get();
		if (successTime == null) {
			return null;
		}
		// The conversion goes through the instant, so the zone of the stored value does not change
		// the resulting Date.
		return Date.from(successTime.toInstant());
	}

	@MAttribute(description = "Gets the last time the job execution has failed.")
	public Date getLastErrorTime() {
		var errorTime = lastErrorTime.get();
		if (errorTime == null) {
			return null;
		}
		return Date.from(errorTime.toInstant());
	}

	@MAttribute(description = "Gets the last job execution error.")
	public Throwable getLastError() {
		return lastError.get();
	}

	@Override
	@MAttribute(description = "When will the job be executed the next time.")
	public Date getNextExecutionTime() {
		// Starts from now and adds the future's remaining delay: a delay of 5 s gives now plus 5
		// s. Without a future the result is just now, and an overdue task's negative delay gives a
		// time in the past.
		var nextExecution = ZonedDateTime.now();
		if (future != null) {
			nextExecution = nextExecution.plusNanos(future.getDelay(TimeUnit.NANOSECONDS));
		}
		return Date.from(nextExecution.toInstant());
	}

	@Override
	@MAttribute(description = "Time in milliseconds until the job is executed")
	public long getTimeUntilNextExecution() {
		if (future == null) {
			return -1;
		}
		// Without a future the result is -1, a value the delay itself can also take once the
		// scheduled time has passed.
		return future.getDelay(TimeUnit.MILLISECONDS);
	}

	public long getExecutions() {
		return executions.getCount();
	}

	public long getErrors() {
		return errors.getCount();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [name=" + getName()
				+ ", nextExecutionTime=" + formatDate(getNextExecutionTime())
				+ "]";
	}

	@Override
	void attrs(List<Attribute> attrs) {
		super.attrs(attrs);
		// Appends the formatted next execution time to the attributes the base class has
		// collected.
		attrs.add(Attribute.attribute("ivy.job.nextExecutionTime",
				formatDate(getNextExecutionTime())));
	}

	private static String formatDate(Date date) {
		// A new SimpleDateFormat is created on every call because instances of that class must not
		// be shared between threads. The pattern gives day, month, two-digit year, then the time
		// down to milliseconds.
		return new SimpleDateFormat("dd.MM.yy HH:mm:ss:SSS").format(date);
	}
}
