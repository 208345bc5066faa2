/*
 * Owns the thread pool for run-once jobs, exposes its core and maximum size through JMX, and binds
 * both sizes to configuration keys. start builds the pool. stopJobs and waitTillJobsAreStopped
 * drain it gracefully. stop interrupts everything and drops the pool, so a later start creates a
 * new one.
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

@MBean(value = "ivy Engine:type=Thread Pool,name=Immediate Job Executor", description = "Thread Pool used to execute unscheduled jobs.")
public class ImmediateJobExecutor {

  public static final String MAXIMUM_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.MaximumPoolSize";
  public static final String CORE_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.CorePoolSize";

  /**
   * Null before start and again after stop, so submit needs start to have been called first.
   */
  private PooledAndQueuedExecutor executor;

  @MInclude
  private final ThreadPoolMBeanWrapper threadPool = new ThreadPoolMBeanWrapper();

  Future<?> submit(Job job) {
    return executor.submit(job);
  }

  public void start() {
    // Starts with 5 core and 50 maximum threads. The configuration keys bound below feed other
    // sizes in through the setters.
    executor = new PooledAndQueuedExecutor(5,
            50,
            BasicThreadFactory.builder()
                    .namingPattern("ivy immediate job pool-thread-%d")
                    .build());
    threadPool.setExecutor(executor);
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
    IConfiguration.instance().bind(MAXIMUM_POOL_SIZE).toInt(this::setMaximumPoolSize);
  }

  void stop() {
    if (executor != null) {
      // Interrupts running jobs and discards queued ones. Clearing the field lets stop run twice
      // without effect and makes waitTillJobsAreStopped report true at once.
      executor.shutdownNow();
      executor = null;
    }
  }

  void setCorePoolSize(int corePoolSize) {
    threadPool.setCorePoolSize(corePoolSize);
  }

  public int getCorePoolSize() {
    return threadPool.getCorePoolSize();
  }

  void setMaximumPoolSize(int maximumPoolSize) {
    threadPool.setMaximumPoolSize(maximumPoolSize);
  }

  public int getMaximumPoolSize() {
    return threadPool.getMaximumPoolSize();
  }

  void stopJobs() {
    if (executor != null) {
      // Refuses new tasks but lets running and already queued ones finish.
      executor.shutdown();
    }
  }

  boolean waitTillJobsAreStopped(Duration timeout) {
    if (executor != null) {
      try {
        // An interrupted wait restores the thread's interrupt flag and reports the pool as not yet
        // terminated.
        return executor.awaitTermination(timeout.toNanos(), TimeUnit.NANOSECONDS);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }

  ExecutorService executorService() {
    return executor;
  }
}
