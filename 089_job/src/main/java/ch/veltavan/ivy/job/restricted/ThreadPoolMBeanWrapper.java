/*
 * Exposes a PooledAndQueuedExecutor's pool sizes, active thread count and queue length as JMX
 * attributes through MAttribute getters, with the maximum and core sizes also writable. The
 * executor is supplied through setExecutor, which rejects null. Until then every getter returns 0
 * and every setter does nothing, so the bean can be registered before any pool exists.
 */
package ch.veltavan.ivy.job.restricted;

import ch.veltavan.api.API;
import ch.veltavan.util.concurrent.PooledAndQueuedExecutor;

import com.axonivy.jmx.MAttribute;

/**
 * MBean wrapper class for thread pools.
 * 
 * @see PooledAndQueuedExecutor
 */
public class ThreadPoolMBeanWrapper {

  /**
   * Null until setExecutor runs, which is why each accessor checks it before delegating.
   */
  public PooledAndQueuedExecutor executor;

  public void setExecutor(PooledAndQueuedExecutor executor) {
    API.checkParameterNotNull(executor, "executor");
    this.executor = executor;
  }

  /**
   * @return the maximum size of this thread pool
   */
  @MAttribute(isWritable = true, description = "Maximum size of the thread pool")
  public int getMaximumPoolSize() {
    if (executor == null) {
      return 0;
    }

    return executor.getMaximumPoolSize();
  }

  /**
   * Forms the writable half of the maximum size attribute; the value goes to the executor as is,
   * and the call is ignored while no executor is set.
   */
  public void setMaximumPoolSize(int maximumPoolSize) {
    if (executor != null) {
      executor.setMaximumPoolSize(maximumPoolSize);
    }
  }

  @MAttribute(isWritable = true, description = "Core size of the thread pool")
  public int getCorePoolSize() {
    if (executor == null) {
      return 0;
    }

    return executor.getCorePoolSize();
  }

  public void setCorePoolSize(int corePoolSize) {
    if (executor != null) {
      executor.setCorePoolSize(corePoolSize);
    }
  }

  @MAttribute(description = "Size of the thread pool")
  public int getPoolSize() {
    if (executor == null) {
      return 0;
    }

    return executor.getPoolSize();
  }

  @MAttribute(description = "Number of active threads in the thread pool")
  public int getActiveCount() {
    if (executor == null) {
      return 0;
    }

    return executor.getActiveCount();
  }

  @MAttribute(description = "Number of jobs in the queue")
  public int getQueueSize() {
    if (executor == null) {
      return 0;
    }

    return executor.getQueueSize();
  }
}
