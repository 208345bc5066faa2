/*
 * Owns the ScheduledThreadPoolExecutor that runs jobs. start creates it with five core threads and
 * a named, wrapped thread factory, then binds its core size to configuration. The schedule methods
 * convert each Duration to nanoseconds and delegate to the executor. stopJobs followed by
 * waitTillJobsAreStopped gives a graceful shutdown, while stop interrupts the jobs and drops the
 * executor. The schedule methods and purge need start to have run, since they use the executor
 * without a null check; the monitoring getters return 0 instead.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.util.concurrent.SetCclToDefaultThreadFactory;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * A thread pool with a queue to execute scheduled ivy jobs.
 */
@MBean(
		value = "ivy Engine:type=Thread Pool,name=Scheduled Job Executor",
		description = "Thread Pool used to execute scheduled jobs.")
public class ScheduledJobExecutor {

	/**
	 * Configuration key whose int value is bound to the core pool size in start.
	 */
	public static final String CORE_POOL_SIZE = "ThreadPool.ScheduledJobExecutor.CorePoolSize";
	private ScheduledThreadPoolExecutor executor;

	ScheduledFuture<?> schedule(Job job, Duration delay) {
		// Nanoseconds keep the full precision of the Duration; toNanos throws ArithmeticException
		// for a duration too long to fit in a long of nanoseconds.
		var d = delay.toNanos();
		return executor.schedule(job, d, TimeUnit.NANOSECONDS);
	}

	ScheduledFuture<?> scheduleAtFixedRate(PeriodicalJob periodicalJob, Duration initialDelay, Duration period) {
		var initial = initialDelay.toNanos();
		var d = period.toNanos();
		return executor.scheduleAtFixedRate(periodicalJob, initial, d, TimeUnit.NANOSECONDS);
	}

	ScheduledFuture<?> scheduleWithFixedDelay(PeriodicalJob periodicalJob, Duration initialDelay, Duration delay) {
		var initial = initialDelay.toNanos();
		var d = delay.toNanos();
		return executor.scheduleWithFixedDelay(periodicalJob, initial, d, TimeUnit.NANOSECONDS);
	}

	void purge() {
		executor.purge();
	}

	public void start() {
		executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5,
				new SetCclToDefaultThreadFactory(
						BasicThreadFactory.builder()
								.namingPattern("ivy scheduled job pool-thread-%d")
								.build()));
		// After shutdown, delayed and periodic tasks that are still waiting are dropped, so a
		// shutdown only lets jobs that are already running finish.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		// The binding comes after the executor is assigned, because setCorePoolSize ignores calls
		// while the executor is null.
		IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
	}

	void stop() {
		if (executor != null) {
			// shutdownNow interrupts running jobs. Setting the field to null makes later stop
			// calls do nothing and makes the getters return 0.
			executor.shutdownNow();
			executor = null;
		}
	}

	@MAttribute(isWritable = true, description = "Core size of the thread pool")
	public int getCorePoolSize() {
		if (executor == null) {
			return 0;
		}
		return executor.getCorePoolSize();
	}

	void setCorePoolSize(int corePoolSize) {
		if (executor != null) {
			executor.setCorePoolSize(corePoolSize);
		}
	}

	@MAttribute(description = "Size of the thread pool")
	private int getPoolSize() {
		if (executor == null) {
			return 0;
		}
		return executor.getPoolSize();
	}

	@MAttribute(description = "Number of active threads in the thread pool")
	private int getActiveCount() {
		if (executor == null) {
			return 0;
		}
		return executor.getActiveCount();
	}

	@MAttribute(description = "Number of jobs in the queue")
	private int getQueueSize() {
		if (executor == null) {
			return 0;
		}
		return executor.getQueue().size();
	}

	void stopJobs() {
		if (executor != null) {
			// shutdown accepts no new jobs but lets running ones complete; with the policies set
			// in start, queued delayed tasks are cancelled.
			executor.shutdown();
		}
	}

	boolean waitTillJobsAreStopped(Duration timeout) {
		if (executor != null) {
			try {
				// Returns false if the timeout passes before all jobs have ended; when there is no
				// executor the method reports true at once.
				return executor.awaitTermination(timeout.toNanos(), TimeUnit.NANOSECONDS);
			} catch (InterruptedException ex) {
				// Restores the interrupt flag and reports whether the executor has terminated.
				Thread.currentThread().interrupt();
				return executor.isTerminated();
			}
		}
		return true;
	}
}
