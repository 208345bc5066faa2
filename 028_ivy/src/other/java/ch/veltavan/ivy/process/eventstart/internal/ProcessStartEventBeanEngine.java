/*
 * Runs the start event beans of one process model version as a service that moves through STOPPED,
 * STARTING, RUNNING, HALTED and STOPPING. Starting builds one info per start event element into a
 * map keyed by request path and registers each info for management. It then starts the
 * multi-node-capable beans on every node and the master-only beans only on the cluster master. The
 * owning manager is told of each state change, and it calls back in to start or stop the
 * master-only beans when this node gains or loses master status. Stopping stops the beans and
 * unregisters the infos, but the map stays filled until the next start.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.IMultiNodeCapable;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngine;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanInfo;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.axonivy.jmx.MBeans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
class ProcessStartEventBeanEngine implements IProcessStartEventBeanEngine
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessStartEventBeanEngine.class);

  private final IProcessModelVersion processModelVersion;
  private final ProcessStartEventBeanEngineManager manager;
  /**
   * Changed only through setServiceState, so the manager is told of every transition.
   */
  private ServiceState serviceState = ServiceState.STOPPED;
  private final String id;
  /**
   * Filled by initEventBeanInfo during start and cleared at the next start, not on stop.
   */
  private final Map<String, IProcessStartEventBeanInfo> eventBeans = new HashMap<>();
  private final IClusterManager clusterManager;
  /**
   * True while this node has started the master-only beans. It turns a repeated master-only start
   * or stop into a no-op, for example a master gain while RUNNING after start already ran them.
   */
  private boolean masterNodeBeansRunning = false;

  /**
   * This constructor is only called by the {@link ProcessStartEventBeanEngineManager#createEngine(IProcessModelVersion)}.
   */
  ProcessStartEventBeanEngine(ProcessStartEventBeanEngineManager manager,
          IProcessModelVersion processModelVersion,
          IClusterManager clusterManager)
  {
    this.manager = manager;
    this.processModelVersion = processModelVersion;
    // For an application named hr and version 2 this gives "Process start event bean engine hr/2".
    this.id = "Process start event bean engine "+processModelVersion.getApplication().getName()+"/"+processModelVersion.getVersionName();
    this.clusterManager = clusterManager;
  }

  @Override
  public IProcessStartEventBeanInfo getEventBeanInfo(String requestPath)
  {
    // Returns null when no info has that path, which includes every path before the first start.
    return this.eventBeans.get(requestPath);
  }
  
  @Deprecated(since="9.2", forRemoval=true)
  private void startEventBean(IProcessStartEventBeanInfo info)
  {
    assert(getServiceState()==ServiceState.STARTING || getServiceState()==ServiceState.RUNNING):
      "Can not start event bean if engine is not STARTING or RUNNING. Current state: "+serviceState.toString();

    try
    {
      // Disabled beans and infos that report an initialization error are skipped without a
      // message. A ServiceException is only logged, so the caller's loop goes on with the other
      // beans.
      if(info.isEnabled() && info.getLastInitializationError()==null)
      {
        info.getEventBeanHolder().start(null);
      }
    }
    catch (ServiceException ex)
    {
      LOGGER.error("Cannot start event bean {0}", ex, info.getEventBeanHolder().getName());
    }
  }

  /**
   * A PersistencyException propagates and aborts start. Any other failure is only logged, and the
   * info is still registered and mapped, so it stays visible. A second element with the same
   * request path replaces the first map entry.
   */
  private IProcessStartEventBeanInfo initEventBeanInfo(IStartEventElement element)
  {
    ProcessStartEventBeanInfo eventBeanInfo = new ProcessStartEventBeanInfo(this, element);
    try
    {
      eventBeanInfo.initialize();
    }
    catch(PersistencyException ex)
    {
      throw ex;
    }
    catch (Throwable ex)
    {
      LOGGER.error("Cannot initialize event bean {0}", ex, element.getEventBeanClassName());
    }

    MBeans.registerMBeanFor(eventBeanInfo);

    this.eventBeans.put(eventBeanInfo.getRequestPath(), eventBeanInfo);
    return eventBeanInfo;
  }

  @Override
  public List<IProcessStartEventBeanInfo> getEventBeanInfos()
  {
    // Copies the values, so a later start or clear does not change a list that was already
    // returned.
    List<IProcessStartEventBeanInfo> eventBeanInfos = new ArrayList<>(this.eventBeans.size());

    eventBeanInfos.addAll(this.eventBeans.values());

    return Collections.unmodifiableList(eventBeanInfos);
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return this.processModelVersion;
  }

  public String getDescription()
  {
    return "A event bean engine is responsible to manages the event beans of a process model version";
  }

  public String getId()
  {
    return this.id;
  }

  @Override
  public ServiceState getServiceState()
  {
    return serviceState;
  }

  private void setServiceState(ServiceState newState) throws ServiceException
  {
    // The manager is notified before the field changes; if it throws, the engine keeps its old
    // state.
    this.manager.changeServiceState(this, this.serviceState, newState);
    this.serviceState = newState;
  }

  public void start(IProgressMonitor monitor) throws ServiceException
    {
      // A null monitor is replaced here, so callers may pass null.
      monitor = EclipseUtil.ensureProgressMonitor(monitor);
      monitor.beginTask("Start Process Start Event Bean Engine.", 100);
      monitor.subTask("");
      try
      {
        synchronized (this)
        {
          // The check and the change to STARTING happen under one lock, so only one concurrent
          // caller gets past. Any state other than STOPPED returns silently.
          if (serviceState != ServiceState.STOPPED)
          {
            return;
          }
          this.setServiceState(ServiceState.STARTING);
        }
        try
        {
          // Drops the infos of an earlier run, which stop leaves in the map.
          this.eventBeans.clear();
          this.initEventBeanInfos();
          monitor.worked(50);
          // Multi-node-capable beans start outside the engine lock.
          this.startEventBeans(true);
          // Goes to RUNNING only if nothing changed the state while the beans were starting. The
          // master-only beans are started under the same lock once the map is filled.
          synchronized (this)
          {
            if (serviceState == ServiceState.STARTING)
            {
              this.setServiceState(ServiceState.RUNNING);
            }
            if (clusterManager.getLocalClusterNode().isMaster())
            {
              this.startEventBeans(false);
            }
          }
        }
        catch (Exception ex)
        {
          // Both groups are stopped. The master-only stop only acts if those beans were started,
          // because of the masterNodeBeansRunning flag. The MBeans are then unregistered and the
          // cause is rethrown wrapped.
          this.stopEventBeans(true);
          this.stopEventBeans(false);
          MBeans.unregisterMBeansFor(this.eventBeans.values());
          this.setServiceState(ServiceState.STOPPED);
          throw new ServiceException(ex);
        }
      }
      finally
      {
        monitor.done();
      }
  }

  /**
   * True starts the multi-node-capable beans, false the master-only ones. The flag makes a
   * repeated master-only start, from start and from a master gain, a no-op. While STARTING a
   * master-only start is a no-op too; start runs it after the map is filled.
   */
  synchronized void startEventBeans(boolean startMultiNodeCapableBeans)
  {
    // Example: on a non-master node, start never passes false, so the flag stays false until
    // handleMasterGain calls this while RUNNING.
    if ((masterNodeBeansRunning || serviceState == ServiceState.STARTING) && !startMultiNodeCapableBeans)
    {
      return;
    }
    
    if(!startMultiNodeCapableBeans)
    {
      // The flag is set before the loop, so it stays set even if single beans fail to start, since
      // startEventBean only logs those failures.
      masterNodeBeansRunning = true;
    }
    for (IProcessStartEventBeanInfo info : this.eventBeans.values())
    {
      if(startMultiNodeCapableBeans == isMultiNodeCapableBean(info))
      {
        this.startEventBean(info);
      }
    }
  }

  private void initEventBeanInfos()
  {
    // Builds one info per start event element, taken from the workflow view of this version.
    for(IStartEventElement element : IWorkflowProcessModelVersion.of(this.getProcessModelVersion()).getStartEventElements())
    {
      this.initEventBeanInfo(element);
    }
  }

  IIvyProject getIvyProject()
  {
    return (IIvyProject)this.getProcessModelVersion().getAdapter(IIvyProject.class);
  }

  public void stop(IProgressMonitor monitor) throws ServiceException
  {
    // Only RUNNING or HALTED lead to a stop; any other state returns silently. The lock is held
    // only for the state change, so stopping the beans and unregistering them run outside it.
    boolean goOnWithStop = false;
    synchronized (this)
    {
      goOnWithStop = (serviceState == ServiceState.RUNNING || serviceState == ServiceState.HALTED);
      if(goOnWithStop)
      {
        this.setServiceState(ServiceState.STOPPING);
      }
    }

    if(goOnWithStop)
    {
      // Multi-node-capable beans are stopped on every node, whatever its master status.
      this.stopEventBeans(true);
      try
      {
        // Master-only beans are stopped only on the master. If the master status cannot be read,
        // this is logged, the master-only beans started here are still stopped, and the engine
        // still ends STOPPED.
        if (clusterManager.getLocalClusterNode().isMaster())
        {
          this.stopEventBeans(false);
        }
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Could not get master status from cluster manager!", ex);
        this.stopEventBeans(false);
      }

      // The infos stay in the map, so getEventBeanInfo still finds them after stop.
      MBeans.unregisterMBeansFor(this.eventBeans.values());

      synchronized (this)
      {
        this.setServiceState(ServiceState.STOPPED);
      }
    }
  }

  /**
   * With false, this stops only the master-only group, and only if the flag shows it was started;
   * the flag is cleared before the loop. With true, it stops every multi-node-capable bean with no
   * flag check. Each failure is logged, and the loop goes on.
   */
  void stopEventBeans(boolean stopMultiNodeCapableBeans)
  {
    if(!stopMultiNodeCapableBeans)
    {
      if (masterNodeBeansRunning == false)
      {
        return;
      }
      masterNodeBeansRunning = false;
    }
    
    for (IProcessStartEventBeanInfo info : this.eventBeans.values())
    {
      assert (info != null) : "info should not be null";

      try
      {
        if(isMultiNodeCapableBean(info) == stopMultiNodeCapableBeans) 
        {
          info.getEventBeanHolder().stop(null);
        }
      }
      catch(Throwable ex)
      {
        LOGGER.error("Cannot stop event bean {0}", ex, info.getEventBeanHolder().getName());
      }
    }
  }

  /**
   * Halting changes only the state, and the beans keep running. It acts only from RUNNING, and
   * proceed acts only from HALTED.
   */
  public void halt() throws ServiceException
  {
    synchronized (this)
    {
      if (serviceState == ServiceState.RUNNING)
      {
        this.setServiceState(ServiceState.HALTED);
      }
    }
  }

  public void proceed() throws ServiceException
  {
    synchronized (this)
    {
      if (serviceState == ServiceState.HALTED)
      {
        this.setServiceState(ServiceState.RUNNING);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getAdapter(Class<T> adapter)
  {
    return (T)IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // Requests go to the BPM engine that the process model version yields as an adapter.
    getProcessEngine().handleRequest(request, response);
  }

  private IBpmEngine getProcessEngine()
  {
    return (IBpmEngine)getProcessModelVersion().getAdapter(IBpmEngine.class);
  }

  void setPollTimeInterval(long timeInterval, ProcessStartEventBeanHolder eventBeanHolder)
  {
    this.manager.setPollTimeInterval(timeInterval, eventBeanHolder);
  }

  ISecurityManager getSecurityManager()
  {
    return this.manager.getSecurityManager();
  }
  
  ProcessStartEventBeanEngineManager getManager()
  {
    return manager;
  }
  
  private boolean isMultiNodeCapableBean(IProcessStartEventBeanInfo info)
  {
    // The group is decided by the runtime type of the bean object held by the info's holder.
    if (info.getEventBeanHolder().getEventBean() instanceof IMultiNodeCapable)
    {
      return true;
    }
    return false;
  }
  
  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return this.manager.getClassLoaderProvider();
  }
}
