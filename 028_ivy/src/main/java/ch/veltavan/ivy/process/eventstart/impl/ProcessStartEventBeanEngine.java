/*
 * Manages the start event beans of one process model version as a service that moves through
 * STOPPED, STARTING, RUNNING, HALTED and STOPPING, reporting each change to the manager before
 * storing it. start rebuilds a map from request path to bean info out of the version's start event
 * elements. It then starts the multi-node-capable beans on every node, and the other, master-only
 * beans only when the local cluster node is master. The masterNodeBeansRunning flag makes
 * master-only start and stop idempotent, so the manager's master gain and loss callbacks can
 * interleave with this class's own start and stop.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.IMultiNodeCapable;
import ch.veltavan.ivy.process.beans.impl.EventBeanThreads;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngine;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanInfo;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProcessStartEventBeanEngine implements IProcessStartEventBeanEngine
{
  private final static Logger LOGGER = Logger.getPackageLogger(ProcessStartEventBeanEngine.class);
  private final IProcessModelVersion _pmv;
  private final ProcessStartEventBeanEngineManager _manager;
  private ServiceState _serviceState = ServiceState.STOPPED;
  private final String _id;
  /**
   * Keyed by request path, so two elements with the same path leave only the later info in the
   * map.
   */
  private final Map<String, IProcessStartEventBeanInfo> _eventBeans;
  private final IClusterManager clusterManager;
  /**
   * True from a master-only start until the next master-only stop; both startEventBeans(false) and
   * stopEventBeans(false) check it first.
   */
  private boolean masterNodeBeansRunning = false;

  ProcessStartEventBeanEngine(ProcessStartEventBeanEngineManager manager, IProcessModelVersion processModelVersion, IClusterManager clusterManager)
  {
    _eventBeans = MCollections.managedMap(new HashMap<String, IProcessStartEventBeanInfo>());
    _manager = manager;
    _pmv = processModelVersion;
    // For an application named Shop and version v1 this yields "Process start event bean engine
    // Shop/v1".
    _id = "Process start event bean engine " + processModelVersion.getApplication().getName() + "/"
            + processModelVersion.getVersionName();
    this.clusterManager=clusterManager;
  }

  @Override
  public IProcessStartEventBeanInfo getEventBeanInfo(String requestPath)
  {
    return _eventBeans.get(requestPath);
  }

  @Deprecated(since = "9.2", forRemoval = true)
  private void startEventBean(IProcessStartEventBeanInfo info)
  {
    try
    {
      // Beans whose initialization recorded an error are skipped, and a start failure is only
      // logged, so the loop in startEventBeans goes on with the next bean.
      if (info.getLastInitializationError() == null)
      {
        info.getEventBeanHolder().start();
      }
    }
    catch (ServiceException ex)
    {
      LOGGER.error("Cannot start event bean {0}", ex,
              info.getEventBeanHolder().getName());
    }
  }

  /**
   * A PersistencyException escapes and aborts start. Any other failure is logged and the info is
   * still registered, so it stays visible through getEventBeanInfo and getEventBeanInfos.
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
    catch(Throwable ex)
    {
      LOGGER.error("Cannot initialize event bean {0}", ex,
              element.getEventBeanClassName());
    }
    _eventBeans.put(eventBeanInfo.getRequestPath(), eventBeanInfo);
    return eventBeanInfo;
  }

  @Override
  public List<IProcessStartEventBeanInfo> getEventBeanInfos()
  {
    // Returns a read-only snapshot, so later changes to the map do not show in it.
    List<IProcessStartEventBeanInfo> eventBeanInfos = new ArrayList<>(_eventBeans.size());
    eventBeanInfos.addAll(_eventBeans.values());
    return Collections.unmodifiableList(eventBeanInfos);
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return _pmv;
  }

  public String getDescription()
  {
    return "A event bean engine is responsible to manages the event beans of a process model version";
  }

  public String getId()
  {
    return _id;
  }

  @Override
  public ServiceState getServiceState()
  {
    return _serviceState;
  }

  /**
   * The manager is told first with the old and new state; if it throws, the field keeps the old
   * state.
   */
  private void setServiceState(ServiceState newState) throws ServiceException
  {
    _manager.changeServiceState(this, _serviceState, newState);
    _serviceState = newState;
  }

  public void start() throws ServiceException
  {
    synchronized (this)
    {
      // Only a STOPPED engine starts; in any other state repeated calls return without effect.
      if (_serviceState != ServiceState.STOPPED)
      {
        return;
      }
      setServiceState(ServiceState.STARTING);
    }
    try
    {
      // Clearing first drops the infos and thread collections left from an earlier run before the
      // map is rebuilt.
      clearEventBeans();
      initEventBeanInfos();
      startEventBeans(true);
      synchronized (this)
      {
        // Moves to RUNNING only if no other state change happened while the beans were starting.
        // The master-only beans start under the same lock once the map is filled.
        if (_serviceState == ServiceState.STARTING)
        {
          setServiceState(ServiceState.RUNNING);
        }
        if(clusterManager.getLocalClusterNode().isMaster()) {
          // The state is no longer STARTING here, so the guard in startEventBeans lets this call
          // through unless the master-only beans already run.
          startEventBeans(false);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure stops the beans started so far and puts the engine back to STOPPED, so a
      // later start can try again.
      stopEventBeans(true);
      stopEventBeans(false);
      setServiceState(ServiceState.STOPPED);
      throw new ServiceException(ex);
    }
  }

  /**
   * True starts the multi-node-capable beans. False starts the master-only beans, and only once
   * until stopEventBeans(false) runs. While STARTING a master-only start is a no-op; start runs it
   * once the map is filled.
   */
  synchronized void startEventBeans(boolean startMultiNodeCapableBeans) {
    // Example: startEventBeans(true) always proceeds, while startEventBeans(false) returns when
    // the flag is set or the engine is STARTING.
    if((masterNodeBeansRunning || _serviceState == ServiceState.STARTING) && !startMultiNodeCapableBeans) {
      return;
    }
    if(!startMultiNodeCapableBeans) {
      masterNodeBeansRunning = true;
    }
    for(IProcessStartEventBeanInfo info : _eventBeans.values()) {
      // A bean counts as multi-node-capable when its bean object implements IMultiNodeCapable, so
      // each call touches exactly one of the two groups.
      if(startMultiNodeCapableBeans == isMultiNodeCapableBean(info)) {
        startEventBean(info);
      }
    }
  }


  private void initEventBeanInfos()
  {
    for (IStartEventElement element : WorkflowProcessModelVersion.of(_pmv).getStartEventElements())
    {
      initEventBeanInfo(element);
    }
  }

  public void stop() throws ServiceException
  {
    boolean goOnWithStop = false;
    synchronized (this)
    {
      // Only RUNNING or HALTED engines stop; STARTING, STOPPING and STOPPED engines are left as
      // they are.
      goOnWithStop = (_serviceState == ServiceState.RUNNING || _serviceState == ServiceState.HALTED);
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
        // On a node that is not master the master-only beans are not stopped here;
        // stopEventBeans(false) would return early anyway when the flag is false.
        if(clusterManager.getLocalClusterNode().isMaster()) {
          stopEventBeans(false);
        }
      }
      catch(PersistencyException ex)
      {
        // The error is logged, the master-only beans started here are still stopped, and the
        // engine ends STOPPED.
        LOGGER.error("Could not get master status from cluster manager!", ex);
        stopEventBeans(false);
      }
      synchronized (this)
      {
        setServiceState(ServiceState.STOPPED);
      }
    }
  }

  void stopEventBeans(boolean stopMultiNodeCapableBeans) {
    // A master-only stop clears the flag and runs only if the flag was set, so repeated calls do
    // nothing.
    if(!stopMultiNodeCapableBeans) {
      if(!masterNodeBeansRunning) {
        return;
      }
      masterNodeBeansRunning = false;
    }
    for (IProcessStartEventBeanInfo info : _eventBeans.values()) {
      try {
        if(isMultiNodeCapableBean(info) == stopMultiNodeCapableBeans) {
          info.getEventBeanHolder().stop();
        }
      }
      catch (Throwable ex) {
        LOGGER.error("Cannot stop event bean {0}", ex,
                info.getEventBeanHolder().getName());
      }
    }
  }

  /**
   * Halting only changes the state from RUNNING to HALTED; the beans themselves are not started or
   * stopped.
   */
  public void halt() throws ServiceException
  {
    synchronized (this)
    {
      if (_serviceState == ServiceState.RUNNING)
      {
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  /**
   * Only a HALTED engine returns to RUNNING.
   */
  public void proceed() throws ServiceException
  {
    synchronized (this)
    {
      if (_serviceState == ServiceState.HALTED)
      {
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  public void removed()
  {
    // Drops all bean infos without changing the service state.
    clearEventBeans();
  }

  private void clearEventBeans()
  {
    _eventBeans.values().forEach(info ->
    {
      ((EventBeanThreads) info.getEventBeanRuntime().threads()).clear();
    });
    _eventBeans.clear();
  }

  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // The BPM engine of the same process model version is looked up on every request and handles
    // it.
    getProcessEngine().handleRequest(request, response);
  }

  private IBpmEngine getProcessEngine()
  {
    return IBpmEngineManager.instance().getBpmEngine(getProcessModelVersion());
  }

  ISecurityManager getSecurityManager()
  {
    return _manager.getSecurityManager();
  }

  ProcessStartEventBeanEngineManager getManager()
  {
    return _manager;
  }

  private boolean isMultiNodeCapableBean(IProcessStartEventBeanInfo info) {
    if(info.getEventBeanHolder().getEventBean() instanceof IMultiNodeCapable) {
      return true;
    }
    return false;
  }

  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return _manager.getClassLoaderProvider();
  }
}
