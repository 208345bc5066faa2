/*
 * Creates and tracks one ProcessStartEventBeanEngine per process model version through the base
 * engine manager. It hands the engines shared services: the job manager for polling, the security
 * manager, the extension point manager and the class loader provider. It also listens to this
 * node's master status in the cluster. On a change, it starts or stops the master-only beans of
 * the engines that are in matching states.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngine;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceState;

import java.util.EnumSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ProcessStartEventBeanEngineManager extends AbstractEngineManager<IProcessStartEventBeanEngine> implements IProcessStartEventBeanEngineManager, ILocalClusterNodeMasterChangeListener
{
  private final IJobManager jobManager;
  private final IIvyExtensionPointManager extensionPointManager;
  private final IClusterManager clusterManager;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  @Inject
  public ProcessStartEventBeanEngineManager(IApplicationConfigurationManager appConfigManager,
          IClusterManager clusterManager,
          ISecurityManager securityManager,
          IServiceManager serviceManager,
          IJobManager jobManager,
          IIvyExtensionPointManager extensionPointManager,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    super(appConfigManager, serviceManager, securityManager, EnumSet.of(ReleaseState.RELEASED));
    
    API.checkParameterNotNull(clusterManager, "clusterManager");
    API.checkParameterNotNull(jobManager, "jobManager");
    API.checkParameterNotNull(extensionPointManager, "extensionPointManager");
    API.checkParameterNotNull(classLoaderProvider, "classLoaderProvider");
    
    this.jobManager = jobManager;
    this.extensionPointManager = extensionPointManager;
    this.clusterManager = clusterManager;
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override
  protected IProcessStartEventBeanEngine createEngine(IProcessModelVersion processModelVersion)
  {
    return new ProcessStartEventBeanEngine(this, processModelVersion, this.clusterManager);
  }

  @Override
  public IProcessStartEventBeanEngine getProcessStartEventBeanEngine(IProcessModelVersion processModelVersion)
  {
    return getEngine(processModelVersion);
  }

  public String getName()
  {
    return "Process Start Event Bean Manager";
  }

  void setPollTimeInterval(long timeInterval, ProcessStartEventBeanHolder eventBeanHolder)
  {
    // The job manager is attached to the holder in both branches. A positive interval, such as
    // 60000, schedules the holder at a fixed rate. Zero or a negative value cancels its job.
    eventBeanHolder.setJobManager(this.jobManager);
    if(timeInterval > 0)
    {
      jobManager.executePeriodicallyAtFixedRate(eventBeanHolder, timeInterval);
    }
    else
    {
      jobManager.cancelJob(eventBeanHolder);
    }
  }

  IIvyExtensionPointManager getExtensionPointManager()
  {
    return this.extensionPointManager;
  }

  /**
   * STARTING engines are included, but startEventBeans(false) is a no-op while STARTING, and start
   * runs the master-only beans itself after RUNNING. For a running engine whose master-only beans
   * already run, the flag makes the call a no-op. A PersistencyException is logged per engine, and
   * the loop goes on.
   */
  public void handleMasterGain()
  {
    for (var engine : getEngines())
    {
      if (engine.getServiceState() == ServiceState.STARTING || engine.getServiceState() == ServiceState.RUNNING)
      {
        try
        {
          ((ProcessStartEventBeanEngine)engine).startEventBeans(false);
        }
        catch (PersistencyException ex)
        {
          BASE_LOGGER.error("Could not start bean(s) on master node status change!", ex);
        }
      }
    }
  }

  /**
   * For engines in these states, the master-only beans are stopped only if the engine's flag shows
   * they were started; otherwise the call does nothing.
   */
  public void handleMasterLost()
  {
    for (var engine : getEngines())
    {
      if (engine.getServiceState() == ServiceState.RUNNING || 
              engine.getServiceState() == ServiceState.STOPPING || 
              engine.getServiceState() == ServiceState.STARTING)
      {
        ((ProcessStartEventBeanEngine)engine).stopEventBeans(false);
      }
    }
  }

  @Override
  public void doStart(SubMonitor monitor) throws Exception
  {
    super.doStart(monitor);
    // The listener is added only after the base start returns; if it throws, no listener is
    // registered.
    this.clusterManager.addLocalClusterNodeMasterChangeListener(this);
  }

  @Override
  public void doStop(SubMonitor monitor)
  {
    // Removed first, so no master-change callback reaches the engines while the base stop runs.
    this.clusterManager.removeLocalClusterNodeMasterChangeListener(this);
    super.doStop(monitor);
  }

  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return this.classLoaderProvider;
  }
}
