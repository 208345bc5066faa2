/*
 * Singleton that owns the executor for process-engine background operations and exposes its pool
 * sizes over JMX. The executor is created lazily on first use. start hands it to the MBean
 * wrapper, binds the core and maximum pool sizes to configuration keys, and registers the MBean.
 * stop unregisters the MBean, shuts the executor down with a 10 second wait and clears the field,
 * so a later getExecutor call creates a fresh executor.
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
@MBean(value = "ivy Engine:type=Thread Pool,name=Background Operation Executor",
        description = "Thread Pool used to execute process engine background operations."
)
public class BackgroundThreadPool
{
  public static final String CORE_POOL_SIZE = "ThreadPool.BackgroundOperationExecutor.CorePoolSize";
  public static final String MAXIMUM_POOL_SIZE = "ThreadPool.BackgroundOperationExecutor.MaximumPoolSize";
  
  private final static Logger LOGGER = Logger.getLogger(BackgroundThreadPool.class);
  
  /**
   * Null before the first getExecutor call and again after stop.
   */
  private PooledAndQueuedExecutor executor;
  @MInclude
  private final ThreadPoolMBeanWrapper threadPool = new ThreadPoolMBeanWrapper();

  PooledAndQueuedExecutor getExecutor()
  {
    if (executor == null)
    {
      // Worker threads are named from the pattern with a running index, which makes them easy to
      // spot in thread dumps.
      executor = new PooledAndQueuedExecutor(5, 200, 
        BasicThreadFactory.builder().namingPattern("ivy background operation pool-thread-%d").build());
    }
    return executor;
  }

  public void start()
  {
    threadPool.setExecutor( getExecutor() );
    // Each binding passes the configured integer value to the wrapper's setter.
    IConfiguration.instance().bind(MAXIMUM_POOL_SIZE).toInt(threadPool::setMaximumPoolSize);
    IConfiguration.instance().bind(CORE_POOL_SIZE).toInt(threadPool::setCorePoolSize);
    MBeans.registerMBeanFor( this );
  }

  public void stop()
  {
    MBeans.unregisterMBeanFor(this);
    try
    {
      executor.shutdown();
      // Waits at most 10 seconds; tasks still running after that are left alone, and only a
      // warning is logged.
      final boolean terminated = executor.awaitTermination(10, TimeUnit.SECONDS);
      if (!terminated)
      {
        LOGGER.warn("Failed to gracefully shutdown the bpm.engine background thread executor");
      }
    }
    catch (InterruptedException ex)
    {
        LOGGER.error("Failed to wait for thread executor termination", ex);
    }
    finally
    {
      // Cleared even after an interrupted wait, so getExecutor never returns an executor that has
      // been shut down.
      executor = null;
    }
  }
  
  /**
   * Both getters read the live values from the wrapper, so they reflect any size applied through
   * configuration or JMX.
   */
  public int getCorePoolSize()
  {
    return threadPool.getCorePoolSize();
  }
  
  public int getMaximumPoolSize()
  {
    return threadPool.getMaximumPoolSize();
  }
}
