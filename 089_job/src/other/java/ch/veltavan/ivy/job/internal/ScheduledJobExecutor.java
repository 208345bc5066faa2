/*
 * Wraps a ScheduledThreadPoolExecutor that runs one-shot Job and repeating PeriodicalJob tasks,
 * and publishes its pool figures as a JMX bean. start must run before any schedule or purge call,
 * since those methods use the executor without a null check. start builds a pool with core size 5
 * and binds the core size to configuration. stopJobs followed by waitTillJobsAreStopped gives an
 * orderly shutdown, while stop interrupts running work and drops the pool.
 */
package ch.veltavan.ivy.job.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.util.concurrent.SetCclToDefaultThreadFactory;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

@MBean(value = "ivy Engine:type=Thread Pool,name=Scheduled Job Executor",
        description = "Thread Pool used to execute scheduled jobs.")
class ScheduledJobExecutor {

  static final String CORE_POOL_SIZE = "ThreadPool.ScheduledJobExecutor.CorePoolSize";

  private ScheduledThreadPoolExecutor executor;

  ScheduledFuture<?> schedule(Job job, long delay, TimeUnit timeUnit) {
    return executor.schedule(job, delay, timeUnit);
  }

  ScheduledFuture<?> scheduleAtFixedRate(PeriodicalJob periodicalJob, long initialDelay, long period, TimeUnit timeUnit) {
    return executor.scheduleAtFixedRate(periodicalJob, initialDelay, period, timeUnit);
  }

  ScheduledFuture<?> scheduleWithFixedDelay(PeriodicalJob periodicalJob, long initialDelay, long delay, TimeUnit timeUnit) {
    return executor.scheduleWithFixedDelay(periodicalJob, initialDelay, delay, timeUnit);
  }

  void purge() {
    executor.purge();
  }

  void start() {
    executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5, new SetCclToDefaultThreadFactory(
            new BasicThreadFactory.Builder()
                    .namingPattern("ivy scheduled job pool-thread-%d")
                    .build()));
    // With both policies false, shutdown cancels delayed one-shot tasks and periodic tasks that
    // are not yet due, so after stopJobs only tasks already running are left to finish.
    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    // Whenever the binding supplies a value, setCorePoolSize applies it; this comes after the
    // executor is assigned because setCorePoolSize does nothing while the field is null.
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
  }

  void stop() {
    if (executor != null) {
      // shutdownNow interrupts running tasks and discards queued ones; nulling the field makes the
      // getters return 0 and a second stop call a no-op.
      executor.shutdownNow();
      executor = null;
    }
  }

  @MAttribute(isWritable = true, description = "Core size of the thread pool")
  int getCorePoolSize() {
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
    // Counts scheduled tasks not yet running, which include repeating tasks waiting for their next
    // run.
    return executor.getQueue().size();
  }

  void stopJobs() {
    if (executor != null) {
      executor.shutdown();
    }
  }

  boolean waitTillJobsAreStopped(long timeoutInMilliseconds) {
    if (executor != null) {
      try {
        // Returns false if tasks are still running when the timeout ends; without a prior stopJobs
        // the pool never terminates, so this waits the full timeout.
        return executor.awaitTermination(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
      } catch (InterruptedException ex) {
        // Restores the interrupt flag for the caller and treats the wait as complete by returning
        // true.
        Thread.currentThread().interrupt();
        return true;
      }
    }
    // With no executor there are no jobs to wait for.
    return true;
  }
}
