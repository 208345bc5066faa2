/*
 * Manages the intermediate event beans of one process model version. start rebuilds the bean infos
 * from the version's intermediate event elements. It then starts the beans implementing
 * IMultiNodeCapable on every node, and starts the other beans only when the local cluster node is
 * master. stop undoes this in the same order. Every service state change is reported to the owning
 * manager before it is stored. The manager's master-change callbacks call startEventBeans(false)
 * and stopEventBeans(false), and masterNodeBeansRunning, guarded by serviceStateLock, keeps those
 * master-only beans from being started or stopped twice.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.IMultiNodeCapable;
import ch.veltavan.ivy.process.beans.impl.EventBeanThreads;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngine;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProcessIntermediateEventBeanEngine implements IProcessIntermediateEventBeanEngine
{
  private final static Logger LOGGER = Logger.getPackageLogger(ProcessIntermediateEventBeanEngine.class);
  private final IProcessModelVersion pmv;
  private final ProcessIntermediateEventBeanEngineManager manager;
  private ServiceState serviceState = ServiceState.STOPPED;
  private final String id;
  /**
   * Keyed by each info's process element id; emptied and refilled on every start.
   */
  private final Map<String, IProcessIntermediateEventBeanInfo> eventBeans = MCollections
          .managedMap(new HashMap<String, IProcessIntermediateEventBeanInfo>());
  private final IClusterManager clusterManager;
  /**
   * True from the moment this node begins starting the beans that are not multi-node capable until
   * they are stopped again.
   */
  private boolean masterNodeBeansRunning = false;
  /** Guards the service state transitions and the master-only beans flag. */
  private final Object serviceStateLock = new Object();

  ProcessIntermediateEventBeanEngine(ProcessIntermediateEventBeanEngineManager manager,
          IProcessModelVersion pmv, IClusterManager clusterManager)
  {
    this.manager = manager;
    this.pmv = pmv;
    this.clusterManager = clusterManager;
    // For an application "App" with version "v1" this yields "Process intermediate event bean
    // engine App/v1".
    this.id = "Process intermediate event bean engine " + pmv.getApplication().getName()
            + "/" + pmv.getVersionName();
  }

  @Override
  public IProcessIntermediateEventBeanInfo getEventBeanInfo(String processElementId)
  {
     return eventBeans.get(processElementId);
  }
  
  /**
   * Scans a snapshot of the infos for the one whose element's task start has the given database
   * id; returns null if none matches.
   */
  IProcessIntermediateEventBeanInfo getEventBeanInfo(long processElementDatabaseId)
  {
    for (IProcessIntermediateEventBeanInfo eventBean : getEventBeanInfos())
    {
      if (processElementDatabaseId == eventBean.getIntermediateEventElement().getTaskStart().getId())
      {
        return eventBean;
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  @Deprecated(since = "9.2", forRemoval = true)
  private void startEventBean(IProcessIntermediateEventBeanInfo info) throws ServiceException
  {
    // Infos whose initialization failed stay registered but are skipped here, so one broken bean
    // does not block the others.
    if(info.getLastInitializationError() == null)
    {
      info.getEventBeanHolder().start();
    }
  }

  /**
   * A PersistencyException propagates and aborts the engine start; any other failure is only
   * logged. The info is registered either way, keeping its initialization error visible.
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
      LOGGER.error("Cannot initialize intermediate event bean {0}", ex, element.getIntermediateEventBeanClassName());
    }
    eventBeans.put(eventBeanInfo.getProcessElementId(), eventBeanInfo);
    return eventBeanInfo;
  }

  @Override
  public List<IProcessIntermediateEventBeanInfo> getEventBeanInfos()
  {
    // Returns a copied, read-only snapshot, so later changes to the map are not reflected in it.
    ArrayList<IProcessIntermediateEventBeanInfo> eventBeanInfos = new ArrayList<IProcessIntermediateEventBeanInfo>(
            eventBeans.size());
    eventBeanInfos.addAll(eventBeans.values());
    return Collections.unmodifiableList(eventBeanInfos);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }

  @Override
  public String getDescription()
  {
    return "A event bean engine is responsible to manages the event beans of a process model version";
  }

  @Override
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
   * Inform the manager about state change
   * @param newState
   * @throws ServiceException 
   */
  private void setServiceState(ServiceState newState) throws ServiceException
  {
    // The manager receives the old and the new state first; if it throws, the field keeps the old
    // state.
    manager.changeServiceState(this, serviceState, newState);
    this.serviceState = newState;
  }

  @Override
  public void start() throws ServiceException
  {
    // Only the state check and the move to STARTING hold the lock; bean initialization and startup
    // run outside it.
    synchronized (serviceStateLock)
    {
      // A second start, or a start in any state other than STOPPED, is a silent no-op.
      if(serviceState!=ServiceState.STOPPED)
      {
        return;
      }
      setServiceState(ServiceState.STARTING);
    }
    try
    {
      initEventBeanInfos();
      // Multi-node capable beans run on every node, so they are started before the master check.
      startEventBeans(true);
      if(clusterManager.getLocalClusterNode().isMaster())
      {
        startEventBeans(false);
      }
      synchronized (serviceStateLock)
      {
        // RUNNING is set only if the state is still STARTING, so a state set meanwhile is not
        // overwritten.
        if(serviceState==ServiceState.STARTING)
        {
          setServiceState(ServiceState.RUNNING);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure during start stops the beans started so far, leaves the engine STOPPED and is
      // rethrown wrapped.
      stopEventBeans(true);
      stopEventBeans(false);
      setServiceState(ServiceState.STOPPED);
      throw new ServiceException(ex);
    }
  }

  /**
   * For master-only beans the flag is checked and set under the lock, so of a start and a
   * concurrent master gain only the first actually starts them. Multi-node capable beans are
   * started without that guard. A failure of one bean is logged and the loop continues.
   */
  void startEventBeans(boolean startMultiNodeCapableBeans)
  {
    synchronized (serviceStateLock)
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
        // The boolean comparison picks one partition: true selects IMultiNodeCapable beans, false
        // selects all others.
        if (startMultiNodeCapableBeans == isMultiNodeCapableBean(info))
        {
          startEventBean(info);
        }
      }
      catch (ServiceException ex)
      {
        LOGGER.error("Cannot start intermediate event bean {0}", ex, info.getEventBeanHolder().getName());
      }
    }
  }
  private void initEventBeanInfos()
  {
    // Dropping the previous infos first makes each start reflect the elements currently in the
    // model version.
    clearEventBeans();
    for (IIntermediateEventElement element : WorkflowProcessModelVersion.of(pmv).getIntermediateEventElements())
    {
      initEventBeanInfo(element);
    }
  }

  @Override
  public void stop() throws ServiceException
  {
    boolean goOnWithStop = false;
    synchronized (serviceStateLock)
    {
      // Only RUNNING or HALTED engines are stopped; in any other state stop does nothing.
      goOnWithStop = (serviceState == ServiceState.RUNNING || serviceState == ServiceState.HALTED);
      if(goOnWithStop)
      {
        setServiceState(ServiceState.STOPPING);
      }
    }
    if(goOnWithStop)
    {
      // Multi-node capable beans are stopped on every node, regardless of master status.
      stopEventBeans(true);
      try
      {
        // A persistence error while checking master status is logged, the master-only beans started
        // here are still stopped, and stop still ends in STOPPED.
        if(clusterManager.getLocalClusterNode().isMaster())
        {
          stopEventBeans(false);
        }
      }
      catch (PersistencyException ex)
      {
        LOGGER.error("Can not require master status!", ex);
        stopEventBeans(false);
      }

      synchronized (serviceStateLock)
      {
        setServiceState(ServiceState.STOPPED);
      }
    }
  }

  void stopEventBeans(boolean stopMultiNodeCapableBeans)
  {
    // When master-only beans are not marked as running the call returns at once, which makes
    // repeated master-lost or stop calls harmless.
    if (!stopMultiNodeCapableBeans)
    {
      synchronized (serviceStateLock)
      {
        if (!masterNodeBeansRunning)
        {
          return;
        }
        masterNodeBeansRunning = false;
      }
    }
    // Iterates over an array copy of the values rather than over the live map view.
    IProcessIntermediateEventBeanInfo[] eventBeanInfos = eventBeans.values()
            .toArray(new IProcessIntermediateEventBeanInfo[eventBeans.size()]);
    for (IProcessIntermediateEventBeanInfo info : eventBeanInfos)
    {
      if (stopMultiNodeCapableBeans == isMultiNodeCapableBean(info))
      {
        stopIntermediateEventBean(info);
      }
    }
  }

  void stopIntermediateEventBean(IProcessIntermediateEventBeanInfo processIntermediateEventBeanInfo)
  {
    IProcessIntermediateEventBeanHolder eventBeanHolder = processIntermediateEventBeanInfo.getEventBeanHolder();
    // Only holders that exist and report RUNNING are stopped; a stop failure is logged so the
    // remaining beans are still stopped.
    if(eventBeanHolder!=null && ServiceState.RUNNING.equals(eventBeanHolder.getServiceState()))
    {
      try
      {
        processIntermediateEventBeanInfo.getEventBeanHolder().stop();
      }
      catch (ServiceException ex)
      {
        LOGGER.error("Cannot stop intermediate event bean {0}", ex, eventBeanHolder.getName());
      }
    }
  }

  @Override
  public void halt() throws ServiceException
  {
    synchronized (serviceStateLock)
    {
      // Halting and proceeding change only the engine state; the bean holders keep running.
      if (serviceState == ServiceState.RUNNING)
      {
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  @Override
  public void proceed() throws ServiceException
  {
    synchronized (serviceStateLock)
    {
      if (serviceState == ServiceState.HALTED)
      {
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  @Override
  public void removed()
  {
    clearEventBeans();
  }

  private void clearEventBeans()
  {
    // Expects each info's runtime threads to be an EventBeanThreads instance; otherwise the cast
    // throws.
    eventBeans.values().forEach(info -> ((EventBeanThreads) info.getEventBeanRuntime().threads()).clear());
    eventBeans.clear();
  }

  @Override
  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // Delegates to the BPM engine of the same process model version.
    getProcessEngine().handleRequest(request, response);
  }

  private IBpmEngine getProcessEngine()
  {
    return IBpmEngineManager.instance().getBpmEngine(getProcessModelVersion());
  }

  ProcessIntermediateEventBeanEngineManager getManager()
  {
    return manager;
  }

  private boolean isMultiNodeCapableBean(IProcessIntermediateEventBeanInfo info)
  {
	  // An info without a holder counts as not multi-node capable and therefore falls into the
	  // master-only group.
	  if (info.getEventBeanHolder() != null
			  && info.getEventBeanHolder().getEventBean() instanceof IMultiNodeCapable)
	  {
		  return true;
	  }
	  return false;
  }
  
  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
	  return manager.getClassLoaderProvider();
  }
}
