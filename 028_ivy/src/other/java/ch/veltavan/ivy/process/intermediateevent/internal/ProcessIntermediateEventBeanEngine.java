/*
 * Manages the intermediate event beans of one process model version. start builds one info per
 * intermediate event element of the workflow model, registers each info as an MBean, and then
 * starts the beans in two groups. Beans whose bean object implements IMultiNodeCapable start on
 * every node. The other beans run only while the local cluster node is master. Every state change
 * goes through setServiceState, which reports it to the manager before recording it. stateLock
 * guards those changes and masterNodeBeansRunning, so start, stop and the manager's master
 * gain/loss callbacks never start or stop the master-only group twice.
 */
package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.IMultiNodeCapable;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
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

class ProcessIntermediateEventBeanEngine implements IProcessIntermediateEventBeanEngine
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessIntermediateEventBeanEngine.class);
  
  private final IProcessModelVersion processModelVersion;
  private final ProcessIntermediateEventBeanEngineManager manager;
  /**
   * Engine lifecycle state; it begins as STOPPED and changes only through setServiceState.
   */
  private ServiceState serviceState = ServiceState.STOPPED;
  /**
   * Guards check-and-set sequences on serviceState and masterNodeBeansRunning so that concurrent
   * start, stop, halt and master callbacks see consistent transitions.
   */
  private final Object stateLock = new Object();
  private final String id;
  /**
   * Keyed by process element id. initEventBeanInfos clears and rebuilds it on every start, and a
   * second element with the same id replaces the first.
   */
  private final Map<String, IProcessIntermediateEventBeanInfo> eventBeans = new HashMap<>();
  private final IClusterManager clusterManager;
  /**
   * True while the beans that are not multi node capable are started. It is set before they start
   * and cleared before they stop, which makes repeated calls for that group no-ops.
   */
  private boolean masterNodeBeansRunning = false;

  ProcessIntermediateEventBeanEngine(ProcessIntermediateEventBeanEngineManager manager,
          IProcessModelVersion processModelVersion, IClusterManager clusterManager)
  {
    this.manager = manager;
    this.processModelVersion = processModelVersion;
    this.clusterManager = clusterManager;
    
    // Built from the application name and version name; for application "Shop" and version "v2"
    // the id ends with "Shop/v2".
    id = new StringBuilder("Process intermediate event bean engine ")
        .append(processModelVersion.getApplication().getName())
        .append("/")
        .append(processModelVersion.getVersionName())
        .toString();
  }

  @Override
  public IProcessIntermediateEventBeanInfo getEventBeanInfo(String processElementId)
  {
    return eventBeans.get(processElementId);
  }
  
  /**
   * Scans a snapshot of the infos and matches the database id of each element's task start.
   * Returns null when nothing matches, and also before the first start, because the map is still
   * empty then.
   */
  IProcessIntermediateEventBeanInfo getEventBeanInfo(long processElementDatabaseId)
  {
    for (IProcessIntermediateEventBeanInfo eventBean : getEventBeanInfos())
    {
      if(processElementDatabaseId == eventBean.getIntermediateEventElement().getTaskStart().getId())
      {
        return eventBean;
      }
    }
    return null;
  }

  /**
   * Starts a bean only if it is enabled and has no recorded initialization error, passing a null
   * progress monitor. The state assertion is checked only when assertions are enabled.
   */
  @Deprecated(since = "9.2", forRemoval = true)
  private void startEventBean(IProcessIntermediateEventBeanInfo info) throws ServiceException
  {
    assert getServiceState() == ServiceState.STARTING
            || getServiceState() == ServiceState.RUNNING : "Can not start intermediate event bean if engine is not STARTING or RUNNING. Current state: "
                    + serviceState.toString();
    if (info.isEnabled() && (info.getLastInitializationError() == null))
    {
      info.getEventBeanHolder().start(null);
    }
  }

  /**
   * A PersistencyException propagates to start, which then stops the beans and fails. Any other
   * throwable is only logged, and the info is still registered and stored, so a bean that fails to
   * load stays listed.
   */
  private IProcessIntermediateEventBeanInfo initEventBeanInfo(IIntermediateEventElement element)
  {
    ProcessIntermediateEventBeanInfo eventBeanInfo = new ProcessIntermediateEventBeanInfo(this, element);
    try
    {
      eventBeanInfo.initialize();
    }
    catch (PersistencyException ex)
    {
      throw ex;
    }
    catch (Throwable ex)
    {
      LOGGER.error("Cannot initialize intermediate event bean {0}", ex,
              element.getIntermediateEventBeanClassName());
    }
    MBeans.registerMBeanFor(eventBeanInfo);
    eventBeans.put(eventBeanInfo.getProcessElementId(), eventBeanInfo);
    return eventBeanInfo;
  }

  @Override
  public List<IProcessIntermediateEventBeanInfo> getEventBeanInfos()
  {
    // Returns an unmodifiable copy, so later changes to the map do not show in a list a caller
    // already holds.
    List<IProcessIntermediateEventBeanInfo> eventBeanInfos = new ArrayList<>(eventBeans.size());
    eventBeanInfos.addAll(eventBeans.values());
    return Collections.unmodifiableList(eventBeanInfos);
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  public String getDescription()
  {
    return "A event bean engine is responsible to manages the event beans of a process model version";
  }

  public String getId()
  {
    return id;
  }

  @Override
  public ServiceState getServiceState()
  {
    return serviceState;
  }

  /**
   * The manager is told first. If it throws ServiceException, serviceState keeps its old value.
   */
  private void setServiceState(ServiceState newState) throws ServiceException
  {
    manager.changeServiceState(this, serviceState, newState);
    serviceState = newState;
  }

  /**
   * Acts only from STOPPED; in any other state it returns without change. The monitor is replaced
   * by a usable one when null.
   */
  public void start(IProgressMonitor monitor) throws ServiceException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Start Process Intermediate Event Bean Engine.", 100);
    monitor.subTask("");
    try
    {
      synchronized (stateLock)
      {
        if (serviceState != ServiceState.STOPPED)
        {
          return;
        }
        // Setting STARTING while holding the lock makes a concurrent start call return early.
        setServiceState(ServiceState.STARTING);
      }

      try
      {
        // All infos are built and registered before any bean starts.
        initEventBeanInfos();
        monitor.worked(50);
        /*
         * start multinode capable beans independent of current master node state
         */
        startEventBeans(true);
        if (clusterManager.getLocalClusterNode().isMaster())
        {
          /* start only if we are master currently, but it can change if we lose master which triggers a stop */
          startEventBeans(false);
        }
        synchronized (stateLock)
        {
          // Moves to RUNNING only if no other transition happened while the beans were starting.
          if (serviceState == ServiceState.STARTING)
          {
            setServiceState(ServiceState.RUNNING);
          }
        }
      }
      catch (Exception ex)
      {
        // Any failure while loading or starting beans stops the beans started so far, leaves the
        // engine STOPPED and is reported as ServiceException.
        stopEventBeans(true);
        stopEventBeans(false);
        MBeans.unregisterMBeansFor(eventBeans.values());
        setServiceState(ServiceState.STOPPED);
        throw new ServiceException(ex);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Starts either the multi node capable or the other intermediate event beans
   * 
   * @param startMultiNodeCapableBeans whether non-multi-node-capable beans should start or multi node capable
   */
  void startEventBeans(boolean startMultiNodeCapableBeans)
  {
    synchronized (stateLock)
    {
      if (masterNodeBeansRunning && !startMultiNodeCapableBeans)
      {
        return;
      }

      if (!startMultiNodeCapableBeans)
      {
        masterNodeBeansRunning = true;
      }
    }

    for (IProcessIntermediateEventBeanInfo info : eventBeans.values())
    {
      try
      {
        // An info without a holder counts as not multi node capable.
        if (startMultiNodeCapableBeans == isMultiNodeCapableBean(info))
        {
          startEventBean(info);
        }
      }
      catch (ServiceException ex)
      {
        LOGGER.error("Cannot start intermediate event bean {0}", ex,
                info.getEventBeanHolder().getName());
      }
    }
  }

  private void initEventBeanInfos()
  {
    eventBeans.clear();
    for (IIntermediateEventElement element : IWorkflowProcessModelVersion.of(getProcessModelVersion())
            .getIntermediateEventElements())
    {
      initEventBeanInfo(element);
    }
  }

  IIvyProject getIvyProject()
  {
    return getProcessModelVersion().getAdapter(IIvyProject.class);
  }

  /**
   * Acts only from RUNNING or HALTED; other states return silently. Multi node capable beans stop
   * first, then the master-only group if this node is master, and finally the MBeans are
   * unregistered.
   */
  public void stop(IProgressMonitor monitor) throws ServiceException
  {
    boolean goOnWithStop = false;
    synchronized (stateLock)
    {
      goOnWithStop = serviceState == ServiceState.RUNNING || serviceState == ServiceState.HALTED;
      if (goOnWithStop)
      {
        setServiceState(ServiceState.STOPPING);
      }
    }
    if (goOnWithStop)
    {
      stopEventBeans(true);
      try
      {
        // When this node is not master, handleMasterLost has normally stopped that group already,
        // and stopEventBeans(false) would return early anyway.
        if (clusterManager.getLocalClusterNode().isMaster())
        {
          stopEventBeans(false);
        }
      } catch (PersistencyException ex)
      {
         // If the master status cannot be read, the beans that are not multi node capable that
         // were started here are still stopped.
         LOGGER.error("Can not require master status!", ex);
         stopEventBeans(false);
      }
      MBeans.unregisterMBeansFor(eventBeans.values());
      synchronized (stateLock)
      {
        setServiceState(ServiceState.STOPPED);
      }
    }
  }

  /**
   * For the master-only group, the flag is checked and cleared under the lock, so a second call
   * returns at once. The loop runs over an array copy of the infos.
   */
  void stopEventBeans(boolean stopMultiNodeCapableBeans)
  {
    if (!stopMultiNodeCapableBeans)
    {
      synchronized (stateLock)
      {
        if (!masterNodeBeansRunning)
        {
          return;
        }
        masterNodeBeansRunning = false;
      }
    }

    for (IProcessIntermediateEventBeanInfo info :
            eventBeans.values().toArray(new IProcessIntermediateEventBeanInfo[eventBeans.size()]))
    {
      assert info != null : "info should not be null";
      if (stopMultiNodeCapableBeans == isMultiNodeCapableBean(info))
      {
        stopIntermediateEventBean(info);
      }
    }
  }

  /**
   * Only holders that exist and are RUNNING are stopped. Failures are logged and not thrown, so
   * the rest of a stop run continues.
   */
  void stopIntermediateEventBean(IProcessIntermediateEventBeanInfo processIntermediateEventBeanInfo)
  {
    IProcessIntermediateEventBeanHolder eventBeanHolder =
            processIntermediateEventBeanInfo.getEventBeanHolder();
    if (eventBeanHolder != null && ServiceState.RUNNING
            .equals(eventBeanHolder.getServiceState()))
    {
      try
      {
        processIntermediateEventBeanInfo.getEventBeanHolder().stop(null);
      }
      catch (ServiceException ex)
      {
        LOGGER.error("Cannot stop intermediate event bean {0}", ex, eventBeanHolder.getName());
      }
    }
  }

  /**
   * Changes only RUNNING to HALTED; no bean is stopped here.
   */
  public void halt() throws ServiceException
  {
    synchronized (stateLock)
    {
      if (serviceState == ServiceState.RUNNING)
      {
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  /**
   * Changes only HALTED back to RUNNING.
   */
  public void proceed() throws ServiceException
  {
    synchronized (stateLock)
    {
      if (serviceState == ServiceState.HALTED)
      {
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    getProcessEngine().handleRequest(request, response);
  }

  private IBpmEngine getProcessEngine()
  {
    return getProcessModelVersion().getAdapter(IBpmEngine.class);
  }

  void setPollTimeInterval(long timeInterval, ProcessIntermediateEventBeanHolder eventBeanHolder)
  {
    manager.setPollTimeInterval(timeInterval, eventBeanHolder);
  }

  ProcessIntermediateEventBeanEngineManager getManager()
  {
    return manager;
  }

  /**
   * True only when a holder exists and its bean implements IMultiNodeCapable.
   */
  private boolean isMultiNodeCapableBean(IProcessIntermediateEventBeanInfo info)
  {
    if (info.getEventBeanHolder() != null && info.getEventBeanHolder().getEventBean() instanceof IMultiNodeCapable)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return manager.getClassLoaderProvider();
  }
}
