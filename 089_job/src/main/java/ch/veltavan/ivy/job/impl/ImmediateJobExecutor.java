/*
 * Thread pool for jobs that run without a schedule, exposed over JMX. start must run before submit
 * or executorService are used: it creates the executor and then binds both pool sizes to
 * configuration keys, so configured values reach the MBean wrapper that holds the executor.
 * stopJobs stops the pool from taking new work but lets submitted jobs finish, whereas stop also
 * interrupts them and drops the executor, so a later start builds a new one.
 */
package ch.veltavan.ivy.job.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.jmx.ThreadPoolMBeanWrapper;
import ch.veltavan.util.concurrent.PooledAndQueuedExecutor;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

@MBean(value = "ivy Engine:type=Thread Pool,name=Immediate Job Executor",
        description = "Thread Pool used to execute unscheduled jobs.")
class ImmediateJobExecutor
{
  static final String MAXIMUM_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.MaximumPoolSize";
  static final String CORE_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.CorePoolSize";

  private PooledAndQueuedExecutor executor;
  @MInclude
  private final ThreadPoolMBeanWrapper threadPool = new ThreadPoolMBeanWrapper();

  /**
   * Requires start to have run, because executor is null before start and after stop.
   */
  Future<?> submit(Job job)
  {
    return executor.submit(job);
  }

  void start()
  {
    executor = new PooledAndQueuedExecutor(5, 50,
      BasicThreadFactory.builder().namingPattern("ivy immediate job pool-thread-%d").build());
    threadPool.setExecutor(executor);
    // The bound values are passed to the setters, which resize the pool through the wrapper.
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
    IConfiguration.instance().bind(MAXIMUM_POOL_SIZE).toInt(this::setMaximumPoolSize);
  }

  void stop()
  {
    if (executor != null)
    {
      // Under the ExecutorService contract this tries to interrupt running jobs and drops queued
      // ones; clearing the field lets the null checks skip a pool that is already gone.
      executor.shutdownNow();
      executor = null;
    }
  }

  void setCorePoolSize(int corePoolSize)
  {
    threadPool.setCorePoolSize(corePoolSize);
  }

  int getCorePoolSize()
  {
    return threadPool.getCorePoolSize();
  }

  void setMaximumPoolSize(int maximumPoolSize)
  {
    threadPool.setMaximumPoolSize(maximumPoolSize);
  }

  int getMaximumPoolSize()
  {
    return threadPool.getMaximumPoolSize();
  }

  void stopJobs()
  {
    if (executor != null)
    {
      executor.shutdown();
    }
  }

  /**
   * Useful after stopJobs, since awaitTermination only ends once shutdown has been requested.
   */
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
        // Keeps the interrupt flag set; an interrupted wait reports false, as jobs may still run.
        Thread.currentThread().interrupt();
        return false;
      }
    }
    // With no executor there is nothing to wait for, so it reports the jobs as stopped.
    return true;
  }

  ExecutorService executorService()
  {
    return executor;
  }
}
