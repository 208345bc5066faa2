/*
 * Owns the thread pool for background operations and exposes it as a JMX MBean. The pool is
 * created lazily from the constructor arguments 5 and 200, with a numbered thread name pattern.
 * start attaches the executor to the MBean wrapper, passes the two configuration values to the
 * wrapper's pool size setters and registers the MBean. stop unregisters it, shuts the executor
 * down, waits up to 10 seconds and drops it, so the next getExecutor builds a new one.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.jmx.ThreadPoolMBeanWrapper;
import ch.veltavan.log.Logger;
import ch.veltavan.util.concurrent.PooledAndQueuedExecutor;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MInclude;

import jakarta.inject.Singleton;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

@Singleton
@MBean(value = "ivy Engine:type=Thread Pool,name=Background Operation Executor", description = "Thread Pool used to execute process engine background operations.")
public class BackgroundThreadPool
{
  /**
   * Configuration keys whose integer values start passes to the wrapper's core and maximum size
   * setters.
   */
  static final String CORE_POOL_SIZE = "ThreadPool.BackgroundOperationExecutor.CorePoolSize";
  static final String MAXIMUM_POOL_SIZE = "ThreadPool.BackgroundOperationExecutor.MaximumPoolSize";

  private static final Logger LOGGER = Logger.getLogger(BackgroundThreadPool.class);

  private PooledAndQueuedExecutor executor;
  @MInclude
  private final ThreadPoolMBeanWrapper threadPool = new ThreadPoolMBeanWrapper();

  PooledAndQueuedExecutor getExecutor()
  {
    // Created on first use, and again after stop has set it to null.
    if (executor == null) {
      executor = new PooledAndQueuedExecutor(5, 200,
              BasicThreadFactory.builder().namingPattern("ivy background operation pool-thread-%d").build());
    }
    return executor;
  }

  public void start()
  {
    threadPool.setExecutor(getExecutor());
    IConfiguration.instance().bind(MAXIMUM_POOL_SIZE).toInt(threadPool::setMaximumPoolSize);
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(threadPool::setCorePoolSize);
    MBeans.registerMBeanFor(this);
  }

  public void stop()
  {
    MBeans.unregisterMBeanFor(this);
    try {
      executor.shutdown();
      // If threads are still running after 10 seconds the result is false, which is only logged as
      // a warning.
      boolean terminated = executor.awaitTermination(10, TimeUnit.SECONDS);
      if (!terminated) {
        LOGGER.warn("Failed to gracefully shutdown the bpm.engine background thread executor");
      }
    } catch (InterruptedException ex) {
      LOGGER.error("Failed to wait for thread executor termination", ex);
    } finally {
      // Cleared even when waiting was interrupted, so a later start always builds a fresh
      // executor.
      executor = null;
    }
  }

  /**
   * Reads through the MBean wrapper, which holds the sizes applied from configuration.
   */
  int getCorePoolSize()
  {
    return threadPool.getCorePoolSize();
  }

  int getMaximumPoolSize()
  {
    return threadPool.getMaximumPoolSize();
  }
}
