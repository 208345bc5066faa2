/*
 * Singleton that creates one ProcessIntermediateEventBeanEngine per process model version through
 * the base engine manager and gives those engines shared services: the job manager, the extension
 * point manager and the class loader provider. As a listener for local cluster master changes, it
 * starts the master-only beans of STARTING or RUNNING engines when this node gains master. When
 * the node loses master, it stops them in RUNNING, STOPPING or STARTING engines. It also schedules
 * or cancels bean polling and runs a single bean once on request.
 */
package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ProcessIntermediateEventBeanEngineManager extends AbstractEngineManager<IProcessIntermediateEventBeanEngine> implements IProcessIntermediateEventBeanEngineManager, ILocalClusterNodeMasterChangeListener
{
  private final IClusterManager clusterManager;
  private final IJobManager jobManager;
  private final IIvyExtensionPointManager extensionPointManager;
  private final IWorkflowManager workflowManager;
  private final ProcessIntermediateEventBeanWorkflowListener workflowListener;
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  @Inject
  public ProcessIntermediateEventBeanEngineManager(IApplicationConfigurationManager appConfigManager,
          IClusterManager clusterManager, IServiceManager serviceManager,
          IJobManager jobManager, ISecurityManager securityManager,
          IIvyExtensionPointManager extensionPointManager, IWorkflowManager workflowManager,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    super(appConfigManager, serviceManager, securityManager);
    // clusterManager, jobManager, extensionPointManager and classLoaderProvider must be non-null.
    API.checkParameterNotNull(clusterManager, "clusterManager");
    API.checkParameterNotNull(jobManager, "jobManager");
    API.checkParameterNotNull(extensionPointManager, "extensionPointManager");
    API.checkParameterNotNull(classLoaderProvider, "classLoaderProvider");
    this.clusterManager = clusterManager;
    this.jobManager = jobManager;
    this.extensionPointManager = extensionPointManager;
    this.workflowManager = workflowManager;
    this.workflowListener = new ProcessIntermediateEventBeanWorkflowListener(this);
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override
  protected IProcessIntermediateEventBeanEngine createEngine(
          IProcessModelVersion processModelVersion)
  {
    return new ProcessIntermediateEventBeanEngine(this, processModelVersion, clusterManager);
  }

  @Override
  public IProcessIntermediateEventBeanEngine getProcessIntermediateEventBeanEngine(
          IProcessModelVersion processModelVersion)
  {
    return getEngine(processModelVersion);
  }

  public String getName()
  {
    return "Process Intermediate Event Bean Manager";
  }

  /**
   * The holder always receives the job manager first. A positive interval schedules the holder at
   * a fixed rate, so 60000 repeats it every 60000 units of the job manager. Zero or a negative
   * value cancels its job.
   */
  void setPollTimeInterval(long timeInterval, ProcessIntermediateEventBeanHolder eventBeanHolder)
  {
    eventBeanHolder.setJobManager(jobManager);
    if (timeInterval > 0)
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
    return extensionPointManager;
  }

  /**
   * Every engine is cast to ProcessIntermediateEventBeanEngine, which createEngine produces.
   */
  public void handleMasterGain()
  {
    for (IProcessIntermediateEventBeanEngine engine : getEngines())
    {
      if (engine.getServiceState() == ServiceState.STARTING || engine.getServiceState()
              == ServiceState.RUNNING)
      {
        try
        {
          /* we only start beans which are not multi node capable here (false)! */
          ((ProcessIntermediateEventBeanEngine) engine).startEventBeans(false);
        }
        catch (PersistencyException ex)
        {
          // A persistence failure is logged for that engine, and the loop continues with the next
          // one.
          BASE_LOGGER.error("Could not start bean(s) on master node status change!", ex);
        }
      }
    }
  }

  public void handleMasterLost()
  {
    for (IProcessIntermediateEventBeanEngine engine : getEngines())
    {
      // HALTED engines are not in this list, so their master-only beans keep running.
      if (engine.getServiceState() == ServiceState.RUNNING || engine.getServiceState() == ServiceState.STOPPING || engine.getServiceState() == ServiceState.STARTING)
      {
        /* we only stop beans which are not multi node capable here (false)! */
        ((ProcessIntermediateEventBeanEngine) engine).stopEventBeans(false);
      }
    }
  }

  @Override
  public void doStart(SubMonitor monitor) throws Exception
  {
    super.doStart(monitor);
    // Listeners are added only after the base class has started the engines.
    clusterManager.addLocalClusterNodeMasterChangeListener(this);
    workflowManager.addWorkflowListener(workflowListener);
  }

  @Override
  public void doStop(SubMonitor monitor)
  {
    // Listeners are removed before the engines stop, so no master or workflow callback reaches an
    // engine that is shutting down.
    workflowManager.removeWorkflowListener(workflowListener);
    clusterManager.removeLocalClusterNodeMasterChangeListener(this);
    super.doStop(monitor);
  }
  
  /**
   * Does nothing when the engine is not RUNNING or no bean matches the element. Any exception is
   * rethrown wrapped in a RuntimeException.
   */
  public void executeBean(IProcessModelVersion pmv, PID processElementId)
  {
    try
    {
      IProcessIntermediateEventBeanInfo eventBeanInfo = getEventBeanInfo(pmv, processElementId);
      if (eventBeanInfo == null)
      {
        return;
      }
      IProcessIntermediateEventBeanHolder eventBeanHolder = eventBeanInfo.getEventBeanHolder();
      jobManager.executeOnce((ProcessIntermediateEventBeanHolder)eventBeanHolder);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  private IProcessIntermediateEventBeanInfo getEventBeanInfo(IProcessModelVersion pmv, PID searchingElementId)
  {
    IProcessIntermediateEventBeanEngine eventBeanEngine = getEngine(pmv);
    if (eventBeanEngine.getServiceState() != ServiceState.RUNNING)
    {
      return null;
    }
    for (IProcessIntermediateEventBeanInfo eventBeanInfo : eventBeanEngine.getEventBeanInfos())
    {
      IIntermediateEventElement intermediateEventElement = eventBeanInfo.getIntermediateEventElement();
      String elementId = intermediateEventElement.getProcessElementId();
      // Compares the raw PID string with each element's process element id, and the first match
      // wins.
      if (searchingElementId.getRawPid().equals(elementId))
      {
        return eventBeanInfo;
      }
    }
    return null;
  }

  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return classLoaderProvider;
  }
}
