/*
 * Manages the web service process beans of one process model version through a state machine
 * guarded by stateLock: STOPPED, STARTING, RUNNING or HALTED, then STOPPING, then STOPPED. start
 * builds one bean info per web service process of the version, registers it with MBeans and starts
 * those without an initialization error; stop stops the beans and unregisters them. Every state
 * change is reported to the owning manager before the field changes. Requests go to the BPM engine
 * of the same version, and the CXF bus and class loader provider come from the manager.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngine;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanInfo;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MBeans;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.cxf.Bus;

/**
 * <p>
 * Implementation of a Web Service bean engine.
 * </p>
 */
public class WebServiceProcessBeanEngine implements IWebServiceProcessBeanEngine
{
  private final static Logger LOGGER = Logger.getPackageLogger(WebServiceProcessBeanEngine.class);
  private final WebServiceProcessBeanEngineManager webServiceProcessBeanManager;
  private final IProcessModelVersion pmv;
  private final String id;
  /**
   * Starts as STOPPED and is written only through setServiceState; getServiceState reads it
   * without taking stateLock.
   */
  private ServiceState serviceState = ServiceState.STOPPED;
  /**
   * Guards the state checks and transitions; bean initialization, starting and stopping run
   * outside it, so other state calls are not blocked during that work.
   */
  private final Object stateLock = new Object();
  /**
   * Keyed by process identifier, so a later process with the same identifier replaces the earlier
   * entry; filled by initBeanInfos and walked by startBeans and stopBeans.
   */
  private final Map<String, IWebServiceProcessBeanInfo> webServiceProcessBeans = new HashMap<String, IWebServiceProcessBeanInfo>();

  WebServiceProcessBeanEngine(WebServiceProcessBeanEngineManager manager, IProcessModelVersion pmv)
  {
    this.webServiceProcessBeanManager = manager;
    this.pmv = pmv;
    // For an application named "shop" with version name "2", the id reads "Web Service Process
    // Bean Engine shop/2".
    this.id = "Web Service Process Bean Engine " + pmv.getApplication().getName() + "/" + pmv.getVersionName();
  }
  
  private void initBeanInfos()
  {
    // Clearing first makes a start after a stop rebuild the map from the version's current
    // processes instead of keeping entries from the previous run.
    webServiceProcessBeans.clear();
    for (IWebServiceProcess process : WorkflowProcessModelVersion.of(getProcessModelVersion()).getWebServiceProcesses())
    {
      initWebServiceProcessBeanInfo(process);
    }
  }

  private IWebServiceProcessBeanInfo initWebServiceProcessBeanInfo(IWebServiceProcess process)
  {
    WebServiceProcessBeanInfo beanInfo = new WebServiceProcessBeanInfo(this, process);
    // A PersistencyException propagates and aborts start, which then falls back to STOPPED; any
    // other failure is only logged, and the info is still stored and registered, and startBean
    // later skips infos whose getLastInitializationError is non-null.
    try
    {
      beanInfo.initialize();
    }
    catch (PersistencyException ex)
    {
      throw ex;
    }
    catch (final Throwable ex)
    {
      LOGGER.error("Cannot initialize web service process bean for process {0} ({1})",
              ex, new Object[]{process.getName(), process.getProcessIdentifier()});
    }
    webServiceProcessBeans.put(beanInfo.getProcessIdentifier(), beanInfo);
    MBeans.registerMBeanFor(beanInfo);
    return beanInfo;
  }

  @Override
  public IWebServiceProcessBeanInfo getWebServiceProcessBeanInfo(String processIdentifier)
  {
    return webServiceProcessBeans.get(processIdentifier);
  }

  @Override
  public List<IWebServiceProcessBeanInfo> getWebServiceProcessBeanInfos()
  {
    final LinkedList<IWebServiceProcessBeanInfo> beanInfoList;
    // Copies the current values into a new list, so callers get a read-only snapshot that does not
    // change when initBeanInfos later clears and refills the map.
    beanInfoList = new LinkedList<IWebServiceProcessBeanInfo>(webServiceProcessBeans.values());
    return Collections.unmodifiableList(beanInfoList);
  }

  public IProcessModelVersion getProcessModelVersion()
  {
    return this.pmv;
  }

  public String getDescription()
  {
    return "The web service process bean engine for the process model version " + pmv +
      " which is responsible for managing the web service process beans";
  }

  public String getId()
  {
    return this.id;
  }

  public ServiceState getServiceState()
  {
    return this.serviceState;
  }

  private void setServiceState(ServiceState newState)
  {
    // The manager is told the old and new state while serviceState still holds the old value.
    this.webServiceProcessBeanManager.changeServiceState(this, this.serviceState, newState);
    this.serviceState = newState;
  }

  public void halt()
  {
    synchronized(this.stateLock)
    {
      // halt acts only when the engine is RUNNING, and proceed acts only when it is HALTED; in any
      // other state both calls do nothing.
      if (this.serviceState == ServiceState.RUNNING)
      {
        setServiceState(ServiceState.HALTED);
      }
    }
  }

  public void proceed()
  {
    synchronized(this.stateLock)
    {
      if (this.serviceState == ServiceState.HALTED)
      {
        setServiceState(ServiceState.RUNNING);
      }
    }
  }

  public void start()
  {
    synchronized(this.stateLock)
    {
      // Only a STOPPED engine can start; a concurrent second start returns here because the first
      // one has already moved the state to STARTING.
      if (this.serviceState!=ServiceState.STOPPED)
      {
        return;
      }
      this.setServiceState(ServiceState.STARTING);
    }

    try
    {
      this.initBeanInfos();
      this.startBeans();
      synchronized(this.stateLock)
      {
        // RUNNING is set only if the state is still STARTING when the lock is taken again.
        if (this.serviceState == ServiceState.STARTING)
        {
          setServiceState(ServiceState.RUNNING);
        }
      }
    }
    catch (final Exception ex)
    {
      // Any exception during initialization or bean start sets the state back to STOPPED, so start
      // can be called again, and the cause is rethrown wrapped in a ServiceException.
      setServiceState(ServiceState.STOPPED);
      throw new ServiceException(ex);
    }
  }

  public void stop()
  {
    boolean goOnWithStop = false;
    synchronized(this.stateLock)
    {
      // Stopping goes ahead only from RUNNING or HALTED; from STOPPED, STARTING or STOPPING the
      // call does nothing.
      goOnWithStop = this.serviceState == ServiceState.RUNNING
        || this.serviceState == ServiceState.HALTED;
      if (goOnWithStop)
      {
        this.setServiceState(ServiceState.STOPPING);
      }
    }
    if (goOnWithStop)
    {
      // While the beans are stopped outside the lock the state stays STOPPING, so any start or
      // stop called in the meantime returns without effect.
      this.stopBeans();
      synchronized(this.stateLock)
      {
        this.setServiceState(ServiceState.STOPPED);
      }
    }
  }

  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // The BPM engine for this version is looked up on each request; this engine's own service
    // state is not checked before passing the request on.
    getProcessEngine().handleRequest(request, response);
  }
  
  private IBpmEngine getProcessEngine()
  {
    return IBpmEngineManager.instance().getBpmEngine(this.getProcessModelVersion());
  }

  private void startBeans()
  {
    for (IWebServiceProcessBeanInfo info : webServiceProcessBeans.values())
    {
      startBean(info);
    }
  }

  private void startBean(IWebServiceProcessBeanInfo info)
  {
    try
    {
      // Beans whose initialization failed are skipped; a ServiceException from one bean is logged
      // and the loop goes on with the rest, while other exceptions propagate to start.
      if (info.getLastInitializationError()==null)
      {
        info.getBeanHolder().start();
      }
    }
    catch (ServiceException ex)
    {
      try
      {
        // Reading the process identifier for the message can itself throw PersistencyException; in
        // that case a message without the identifier is logged, still carrying the original
        // exception.
        LOGGER.error("Cannot start web service process bean for process {0}", ex, new Object[]{info.getWebServiceProcess().getProcessIdentifier()});
      }
      catch (PersistencyException ex1)
      {
        LOGGER.error("Cannot start web service process bean", ex);
      }
    }
  }

  private void stopBeans()
  {
    for (IWebServiceProcessBeanInfo info : webServiceProcessBeans.values())
    {
      try
      {
        // Every Throwable from stopping is caught and logged so that each bean is still visited,
        // and each info is unregistered whether or not its stop succeeded.
        if (info.getBeanHolder()!=null)
        {
          info.getBeanHolder().stop();
        }
      }
      catch (Throwable ex)
      {
        try
        {
          LOGGER.error("Cannot stop web service process bean for process {0}", ex, new Object[]{info.getWebServiceProcess().getProcessIdentifier()});
        }
        catch (PersistencyException ex1)
        {
          LOGGER.error("Cannot stop web service process bean", ex);
        }
      }
      MBeans.unregisterMBeanFor(info);
    }
  }

  ClassLoader getIvyProjectClassLoader()
  {
    return IJavaConfiguration.of(this.pmv.project()).getClassLoader();
  }

  public Bus getBus()
  {
    // Looks up the bus by this version's application name; the result is null if no bus was added
    // under that name.
    return this.webServiceProcessBeanManager.getBus(this.pmv.getApplication().getName());
  }
  
  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return webServiceProcessBeanManager.getClassLoaderProvider();
  }

}
