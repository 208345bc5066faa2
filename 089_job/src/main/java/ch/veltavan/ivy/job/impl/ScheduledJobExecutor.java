/*
 * Owns the ScheduledThreadPoolExecutor behind all delayed, periodic and cron executions, and
 * exposes its size, activity and queue length as management attributes. The executor is created by
 * start and discarded by stop, and the field is null before start and after stop. In that state
 * the getters report 0 and setCorePoolSize, stopJobs and waitTillJobsAreStopped do nothing, while
 * the scheduling methods and purge need a started executor.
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

@MBean(value = "ivy Engine:type=Thread Pool,name=Scheduled Job Executor", description = "Thread Pool used to execute scheduled jobs.")
class ScheduledJobExecutor
{
  static final String CORE_POOL_SIZE = "ThreadPool.ScheduledJobExecutor.CorePoolSize";

  private ScheduledThreadPoolExecutor executor;
  
  ScheduledFuture<?> schedule(Job job, Duration delay)
  {
    // Durations are passed in nanoseconds to keep their full precision.
    return executor.schedule(job, delay.toNanos(), TimeUnit.NANOSECONDS);
  }

  ScheduledFuture<?> scheduleAtFixedRate(PeriodicalJob periodicalJob, Duration initialDelay, Duration period)
  {
    return executor.scheduleAtFixedRate(periodicalJob, initialDelay.toNanos(), period.toNanos(), TimeUnit.NANOSECONDS);
  }

  ScheduledFuture<?> scheduleWithFixedDelay(PeriodicalJob periodicalJob, Duration initialDelay, Duration delay)
  {
    return executor.scheduleWithFixedDelay(periodicalJob, initialDelay.toNanos(), delay.toNanos(),
            TimeUnit.NANOSECONDS);
  }

  void purge()
  {
    executor.purge();
  }
  
  void start()
  {
    // Starts with five core threads; the configuration binding below can change that size through
    // setCorePoolSize.
    executor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(5,
            new SetCclToDefaultThreadFactory(BasicThreadFactory.builder().namingPattern("ivy scheduled job pool-thread-%d").build()));
    // After shutdown, queued delayed and periodic tasks are dropped rather than run, so only
    // running tasks are left for awaitTermination.
    executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

    var config = IConfiguration.instance();

    config.bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
  }

  void stop()
  {
    if (executor!=null)
    {
      // shutdownNow interrupts running tasks, and nulling the field makes the other methods treat
      // the pool as stopped.
      executor.shutdownNow();
      executor = null;
    }    
  }
  
  @MAttribute(isWritable = true, description="Core size of the thread pool")
  int getCorePoolSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getCorePoolSize();
  }
 
  void setCorePoolSize(int corePoolSize)
  {
    // Ignored before start; a negative size is rejected by the executor with an
    // IllegalArgumentException.
    if (executor != null)
    {
      executor.setCorePoolSize(corePoolSize);
    }
  }  
  
  @MAttribute(description = "Size of the thread pool")
  private int getPoolSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getPoolSize();
  }
  
  @MAttribute(description = "Number of active threads in the thread pool")
  private int getActiveCount()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getActiveCount();
  }

  @MAttribute(description = "Number of jobs in the queue")
  private int getQueueSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getQueue().size();
  }  
  
  void stopJobs()
  {
    if (executor != null)
    {
      // Orderly shutdown: new tasks are refused and running ones may finish.
      executor.shutdown();
    }
  }

  boolean waitTillJobsAreStopped(Duration timeout)
  {
    if (executor != null)
    {
      try
      {
        return executor.awaitTermination(timeout.toNanos(), TimeUnit.NANOSECONDS);
      }
      catch (InterruptedException ex)
      {
        // Restores the interrupt flag and reports whether the executor has terminated.
        Thread.currentThread().interrupt();
        return executor.isTerminated();
      }
    }
    // With no executor there is nothing left to wait for, so the result is true.
    return true;
  }
  
}
