/*
 * Exposes a pooled, queued executor's sizes and load as JMX attributes through MAttribute
 * annotations. The executor is supplied after construction, and until then every getter returns 0
 * and both setters do nothing, so the bean can be read before any pool is attached. Core and
 * maximum sizes are marked writable, and their setters pass values straight to the executor.
 */
package ch.veltavan.ivy.job.jmx;

import ch.veltavan.api.API;
import ch.veltavan.util.concurrent.PooledAndQueuedExecutor;

import com.axonivy.jmx.MAttribute;

public class ThreadPoolMBeanWrapper
{
  public PooledAndQueuedExecutor executor;

  public void setExecutor(PooledAndQueuedExecutor executor)
  {
    // Null is rejected here, so this setter can replace the executor but can never clear it.
    API.checkParameterNotNull(executor, "executor");

    this.executor = executor;
  }

  @MAttribute(isWritable = true, description = "Maximum size of the thread pool")
  public int getMaximumPoolSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getMaximumPoolSize();
  }

  public void setMaximumPoolSize(int maximumPoolSize)
  {
    if (executor != null)
    {
      executor.setMaximumPoolSize(maximumPoolSize);
    }
  }

  @MAttribute(isWritable = true, description = "Core size of the thread pool")
  public int getCorePoolSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getCorePoolSize();
  }

  public void setCorePoolSize(int corePoolSize)
  {
    if (executor != null)
    {
      executor.setCorePoolSize(corePoolSize);
    }
  }

  @MAttribute(description = "Size of the thread pool")
  public int getPoolSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getPoolSize();
  }

  @MAttribute(description = "Number of active threads in the thread pool")
  public int getActiveCount()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getActiveCount();
  }

  @MAttribute(description = "Number of jobs in the queue")
  public int getQueueSize()
  {
    if (executor == null)
    {
      return 0;
    }
    return executor.getQueueSize();
  }
}
