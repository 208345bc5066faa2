/*
 * Creates and tracks one ProcessStartEventBeanEngine per process model version through
 * AbstractEngineManager, passing RELEASED as the release state set to the base class and the
 * cluster manager to each engine. Between doStart and doStop it listens for master changes of the
 * local cluster node. Gaining master starts the master-only beans of engines, and losing master
 * stops them. Engines call back into it for state changes, the security manager, the class loader
 * provider and the extension point manager.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngine;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.EnumSet;

@Singleton
@StartAfter({
  IJavaConfigurationManager.class,
  IWorkflowManager.class,
  IProcessManager.class,
  IBpmEngineManager.class
})
public class ProcessStartEventBeanEngineManager extends AbstractEngineManager<IProcessStartEventBeanEngine>
        implements IProcessStartEventBeanEngineManager, ILocalClusterNodeMasterChangeListener
{

  private final IIvyExtensionPointManager extensionPointManager;
  private final IClusterManager clusterManager;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  @Inject
  public ProcessStartEventBeanEngineManager(IApplicationConfigurationManager appConfigManager,
          IClusterManager clusterManager, ISecurityManager securityManager,
          IServiceManager serviceManager, IIvyExtensionPointManager extensionPointManager,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    // Only the RELEASED state is handed to the base class.
    super(appConfigManager, serviceManager, securityManager, EnumSet.of(ReleaseState.RELEASED));
    // Null dependencies fail at construction instead of at first use.
    API.checkParameterNotNull(clusterManager, "clusterManager");
    API.checkParameterNotNull(extensionPointManager, "extensionPointManager");
    API.checkParameterNotNull(classLoaderProvider, "classLoaderProvider");
    this.extensionPointManager = extensionPointManager;
    this.clusterManager = clusterManager;
    this.classLoaderProvider=classLoaderProvider;
  }

  @Override
  protected IProcessStartEventBeanEngine createEngine(IProcessModelVersion processModelVersion)
  {
    // Every engine is created here as a ProcessStartEventBeanEngine, which is what the casts in
    // the master change handlers rely on.
    return new ProcessStartEventBeanEngine(this, processModelVersion, clusterManager);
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

  IIvyExtensionPointManager getExtensionPointManager()
  {
    return extensionPointManager;
  }

  // When this node becomes master, master-only beans start in engines that are RUNNING; a
  // STARTING engine starts them itself at its end. Engines whose master-only beans already run
  // return early in startEventBeans.
  public void handleMasterGain()
  {
    for (IProcessStartEventBeanEngine engine : getEngines())
    {
      if ((engine.getServiceState() == ServiceState.STARTING)
              || (engine.getServiceState() == ServiceState.RUNNING))
      {
        // A PersistencyException from one engine is logged and the loop continues with the
        // remaining engines.
        try
        {
          ((ProcessStartEventBeanEngine) engine).startEventBeans(false);
        }
        catch (PersistencyException ex)
        {
          BASE_LOGGER.error("Could not start bean(s) on master node status change!", ex);
        }
      }
    }
  }

  public void handleMasterLost()
  {
    for (IProcessStartEventBeanEngine engine : getEngines())
    {
      // STARTING and STOPPING are included so master-only beans started by any path are stopped;
      // engines whose flag is clear return at once.
      if ((engine.getServiceState() == ServiceState.RUNNING)
              || (engine.getServiceState() == ServiceState.STOPPING)
              || (engine.getServiceState() == ServiceState.STARTING))
      {
        ((ProcessStartEventBeanEngine) engine).stopEventBeans(false);
      }
    }
  }

  @Override
  public void doStart()
  {
    super.doStart();
    // Registering after the base start and removing before the base stop means master changes are
    // only handled between these two points.
    clusterManager.addLocalClusterNodeMasterChangeListener(this);
  }

  @Override
  public void doStop()
  {
    clusterManager.removeLocalClusterNodeMasterChangeListener(this);
    super.doStop();
  }
  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return this.classLoaderProvider;
  }
}
