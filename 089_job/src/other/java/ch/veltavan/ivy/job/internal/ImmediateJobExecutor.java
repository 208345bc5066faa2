/*
 * Runs jobs that should start right away on a thread pool that exists only between start and stop.
 * The pool is exposed through an MBean wrapper whose core and maximum sizes are tied to two
 * configuration keys. JobManager starts it, submits one-off jobs to it, shuts it down gracefully
 * with stopJobs and waitTillJobsAreStopped, and discards it with stop.
 */
package ch.veltavan.ivy.job.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.restricted.ThreadPoolMBeanWrapper;
import ch.veltavan.util.concurrent.PooledAndQueuedExecutor;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

@MBean(value = "ivy Engine:type=Thread Pool,name=Immediate Job Executor", //
    description = "Thread Pool used to execute unscheduled jobs.")
class ImmediateJobExecutor {

  static final String MAXIMUM_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.MaximumPoolSize";
  static final String CORE_POOL_SIZE = "ThreadPool.ImmediateJobExecutor.CorePoolSize";

  private PooledAndQueuedExecutor executor;
  @MInclude
  private final ThreadPoolMBeanWrapper threadPool = new ThreadPoolMBeanWrapper();

  Future<?> submit(Job job) {
    return executor.submit(job);
  }

  void start() {
    executor =
            new PooledAndQueuedExecutor(5, 50, new BasicThreadFactory.Builder()
                    .namingPattern("ivy immediate job pool-thread-%d").build());
    // The wrapper receives the executor before the configuration bindings are made, because the
    // pool-size setters act only through threadPool.
    threadPool.setExecutor(executor);
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(this::setCorePoolSize);
    IConfiguration.instance().bind(MAXIMUM_POOL_SIZE).toInt(this::setMaximumPoolSize);
  }

  void stop() {
    if (executor != null) {
      // shutdownNow is used instead of shutdown, and the field is cleared, so a later start builds
      // a fresh pool and waitTillJobsAreStopped then returns true at once.
      executor.shutdownNow();
      executor = null;
    }
  }

  void setCorePoolSize(int corePoolSize) {
    threadPool.setCorePoolSize(corePoolSize);
  }

  int getCorePoolSize() {
    return threadPool.getCorePoolSize();
  }

  void setMaximumPoolSize(int maximumPoolSize) {
    threadPool.setMaximumPoolSize(maximumPoolSize);
  }

  int getMaximumPoolSize() {
    return threadPool.getMaximumPoolSize();
  }

  void stopJobs() {
    if (executor != null) {
      // Unlike stop, this keeps the reference so that waitTillJobsAreStopped can still await
      // termination of the pool.
      executor.shutdown();
    }
  }

  boolean waitTillJobsAreStopped(long timeoutInMilliseconds) {
    // Starts as true, so a pool that was never started counts as terminated; if the wait is
    // interrupted, the value also stays true.
    boolean terminated = true;
    if (executor != null) {
      try {
        terminated = executor.awaitTermination(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt(); // reset interrupt flag
      }
    }
    return terminated;
  }
}
