/*
 * Wraps one user-supplied intermediate event bean so the engine can drive its lifecycle, polling
 * and metadata through a single guarded object. The info object creates the holder, has it
 * instantiate the bean class reflectively and then forwards both initialize variants. start and
 * stop move a ServiceState field through STARTING to RUNNING or through STOPPING to STOPPED, and
 * they record any failure back on the info. Calls into the bean's own methods run through
 * BeanHolder's runInContext or getInContext. Bean exceptions are logged to the event runtime log
 * and then either rethrown or replaced by a fallback value.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.impl.Pollee;
import ch.veltavan.ivy.process.beans.impl.Poller;
import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.process.restricted.fw.BeanHolder;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;

class ProcessIntermediateEventBeanHolder extends BeanHolder implements IProcessIntermediateEventBeanHolder, Pollee
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessIntermediateEventBeanHolder.class);
  private static final String BEAN = "Process intermediate event bean";

  /**
   * Only startInContext and stopInContext assign this field; start, stop and isRunning are
   * synchronized on the holder, while poll and getServiceState read it without locking.
   */
  private ServiceState state = ServiceState.STOPPED;
  private IProcessIntermediateEventBean eventBean;
  private final ProcessIntermediateEventBeanInfo info;
  private final Logger runtimeLog;
  private final String pmvPath;

  /**
   * The Poller receives this holder as its Pollee and calls back poll(); start reschedules it and
   * stop cancels it.
   */
  private final Poller poller = new Poller(this);
  
  @MInclude
  private final EventCounter pollErrors = new EventCounter("pollErrors", "Number of errors while executing the poll method.");
  @MInclude
  private final OperationExecutionCounter polls = new OperationExecutionCounter("polls", "Number of calls to the poll method", "call", "poll method");
  
  ProcessIntermediateEventBeanHolder(ProcessIntermediateEventBeanInfo info)
  {
    super(info.getProcessModelVersion(), info.getEngine().getClassLoaderProvider());
    this.info = info;
    var pmv = info.getProcessModelVersion();
    runtimeLog = pmv.getRuntimeLog(RuntimeLogCategory.EVENT);
    // The application name and version name joined by a slash, put into every descriptor string as
    // the pmv value.
    pmvPath = pmv.getApplication().getName() + "/" + pmv.getVersionName();
    // Placeholder bean until the configured bean class has been instantiated
    eventBean = new UnknownEventBean();
  }

  /**
   * When createEventBean throws, the previous bean (initially the placeholder) stays in place.
   */
  void instantiateBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    eventBean = createEventBean(beanClass);
  }
  
  private IProcessIntermediateEventBean createEventBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    if (!IProcessIntermediateEventBean.class.isAssignableFrom(beanClass))
    {
      throw new ClassCastException(getBeanClassDescriptor(beanClass)+" must implement interface "+IProcessIntermediateEventBean.class.getName());
    }
    Constructor<?> ctor = beanClass.getConstructor();
    if (ctor == null)
    {
      throw new NoSuchMethodException(getBeanClassDescriptor(beanClass)+" must implement a default constructor");
    }
    
    // newEventBean is inherited, so the result is checked again before the cast, even though the
    // class itself passed the assignability test.
    Object object = newEventBean(beanClass);
    
    if (!(object instanceof IProcessIntermediateEventBean))
    {
      throw new ClassCastException(getBeanClassDescriptor(beanClass)+" must implement interface "+IProcessIntermediateEventBean.class.getName());
    }
    return (IProcessIntermediateEventBean) object; // cast possible because of check above
  }

  @MInclude
  Poller getPoller()
  {
    return poller;
  }
  
  /**
   * Asks the poller to run a poll straight away; poll() still skips the bean unless the state is
   * RUNNING.
   */
  public void executeNow()
  {
    poller.pollNow();    
  }
  
  private String getBeanClassDescriptor(Class<?> beanClass)
  {
    return MessageFormat.format("Process intermediate event bean class: {0} [pmv={1}, pid={2}]", 
            beanClass, pmvPath, getProcessElementId());
  }
  
  @Override
  public String getBeanDescriptor()
  {
    // Used as the subject of almost every runtime log line; it calls getName(), so it also calls
    // into the bean.
    return MessageFormat.format("Process intermediate event bean: {0} [class={1}, pmv={2}, pid={3}]", 
            getElementAndOrBeanName(), eventBean.getClass().getName(), pmvPath, getProcessElementId());  
  }

  private String getElementAndOrBeanName()
  {
    return getElementAndOrBean(info.getProcessElementName(), getName());    
  }
  
  @Override
  public String getFullBeanDescriptor()
  {
    return MessageFormat.format("Process intermediate event bean: {0} - {1} [class={2}, pmv={3}, pid={4}]",
            getElementAndOrBeanName(), getElementAndOrBeanDescription(), eventBean.getClass().getName(), pmvPath, getProcessElementId());
  }

  private String getElementAndOrBeanDescription()
  {
    return getElementAndOrBean(info.getProcessElementDescription(), getDescription()); 
  }
  
  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return info.getProcessModelVersion();
  }

  @Override
  public Logger getRuntimeLog()
  {
    return runtimeLog;
  }

  /**
   * A poll can still arrive after stop() has begun, so the state check skips the bean unless it is
   * RUNNING.
   */
  @Override
  public void poll()
  {
    runInContext(() ->
    {
      if (getServiceState() == ServiceState.RUNNING)
      {
        pollInContext();
      }
    });
  }

  /**
   * Catches Throwable so that a failing bean never breaks the poller; the error is stored on the
   * info as the last poll error, counted and logged. The finally block stops the watch, so failed
   * polls are timed as well.
   */
  private void pollInContext()
  {
    LOGGER.debug("{0} is polling", getBeanDescriptor());
    var watch = polls.start();
    try
    {
      eventBean.poll();
    }
    catch(Throwable ex)
    {
      info.setLastPollError(ex);
      pollErrors.increase();
      runtimeLog.error("{0} has thrown an exception in method poll()", ex, getBeanDescriptor());
    }
    finally
    {
      watch.stop();
    }
  }

  @Override
  @MAttribute(description = "Controls if the bean should run only on the master cluster node (false) or on every cluster node (true).")
  public boolean isMoreThanOneInstanceSupported()
  {
    // If the bean throws, false is returned, which by the attribute description means the bean
    // runs on the master cluster node only.
    return getInContext(() -> {
      try
      {
        return eventBean.isMoreThanOneInstanceSupported();
      }
      catch(Throwable ex)
      {
        runtimeLog.error("{0} has thrown an exception in method isMoreThanOneInstanceSupported()", ex, getBeanDescriptor());
        return false;
      }
    });
  }

  @Override
  public ServiceState getServiceState()
  {
    return state;
  }

  /**
   * Halting is not supported, so this always throws.
   */
  public void halt() throws ServiceException
  {
    throw new ServiceException(getBeanDescriptor()+" does not support halt operation");
  }

  public void proceed() throws ServiceException
  {
    throw new ServiceException(getBeanDescriptor()+" does not support proceed operation");
  } 
  
  @Override
  @Deprecated
  @MOperation(description = "Start the process intermediate event bean temporarely. Use attribute 'enabled' to persistently control the state of the process intermediate event bean.")
  public synchronized void start() throws ServiceException
  {
    // Repeated start calls are no-ops while running or starting, so the bean's start() is not
    // called twice.
    if (state == ServiceState.RUNNING || state == ServiceState.STARTING)
    {
      return;
    }
    runInContext(this::startInContext);
  }

  /**
   * The state becomes STARTING before the bean's start() is called. On success, the start error is
   * cleared, the firing history and start timestamp are reset, the poller is rescheduled and the
   * runtime threads are started, and only then is the state set to RUNNING. A ServiceException at
   * any of these steps sets the state back to STOPPED, stores the error on the info and is
   * rethrown.
   */
  private void startInContext()
  {
    try
    {
      runtimeLog.info("{0} is starting", getBeanDescriptor());
      state = ServiceState.STARTING;
      try
      {
        eventBean.start();
      }
      catch(Throwable ex)
      {
        runtimeLog.error("{0} has thrown an exception in method start()", ex, getBeanDescriptor());
        throw toServiceException(getBeanDescriptor()+" cannot be started", ex);
      }
      info.setLastStartError(null);
      info.cleanFirings();
      poller.reschedule();
      info.getEventBeanRuntime().threads().start();
      runtimeLog.info("{0} has started", getBeanDescriptor());
      state = ServiceState.RUNNING;
    }
    catch(ServiceException ex)
    {
      state = ServiceState.STOPPED;
      info.setLastStartError(ex);
      throw ex;
    }
  }

  /**
   * An existing ServiceException is passed through unchanged, so a bean's own message is not
   * wrapped a second time.
   */
  private ServiceException toServiceException(String message, Throwable ex)
  {
    if (ex instanceof ServiceException serviceEx)
    {
      return serviceEx;
    }
    return new ServiceException(message, ex);
  }

  @Override
  @MOperation(description = "Stops the process intermediate event bean temporarely. Use attribute 'enabled' to persistently control the state of the process intermediate event bean.")
  public synchronized void stop() throws ServiceException
  {
    runInContext(this::stopInContext);
  }

  /**
   * A stop on a bean that is not RUNNING throws, and that exception is also recorded as the last
   * stop error. The poller and runtime threads are stopped before the bean's stop() is called. If
   * the bean's stop() then fails, the state is set back from STOPPING to RUNNING.
   */
  private void stopInContext()
  {
    try
    {
      if (state != ServiceState.RUNNING)
      {
        throw new ServiceException(getBeanDescriptor()+" is not running");
      }
      poller.cancel();
      info.getEventBeanRuntime().threads().stop();
      state = ServiceState.STOPPING;
      runtimeLog.info("{0} is stopping", getBeanDescriptor());
      try
      {
        eventBean.stop();
      }
      catch(Throwable ex)
      {
        runtimeLog.error("{0} has thrown an exception in method stop()", ex, getBeanDescriptor());
        throw toServiceException(getBeanDescriptor()+" cannot be stopped", ex);
      }
      runtimeLog.info("{0} has stopped", getBeanDescriptor());
      state = ServiceState.STOPPED;
      info.setLastStopError(null);
    }
    catch(ServiceException ex)
    {
      if (state == ServiceState.STOPPING)
      {
        state = ServiceState.RUNNING;
      }
      info.setLastStopError(ex);
      throw ex;
    }
  }

  @Override
  public String getDescription()
  {
    return getInContext(() -> {
      try
      {
        return eventBean.getDescription();
      }
      catch(Throwable ex)
      {
        // The class-based descriptor is used in the log message because it does not call back into
        // the bean; on failure the description becomes an empty string.
        runtimeLog.error("{0} has thrown an exception in method getDescription()", ex, getBeanClassDescriptor(eventBean.getClass()));
        return "";
      }
    });
  }

  @Override
  @MAttribute
  public String getName()
  {
     // A null name is turned into an empty string. On an exception the bean's class name is
     // returned instead. The log line uses the class descriptor because getBeanDescriptor would
     // call getName again.
     return getInContext(() -> {
      try
      {
        var name = eventBean.getName();
        return name == null ? "" : name;
      }
      catch(Throwable ex)
      {
        runtimeLog.error("{0} has thrown an exception in method getName()", ex, getBeanClassDescriptor(eventBean.getClass()));
        return eventBean.getClass().getName();
      }
    });
  }

  @Override
  public void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, ProgramConfig config)
  {
    // RuntimeExceptions are logged and rethrown as they are, and any other Throwable is logged and
    // wrapped in an IvyRuntimeException. The info calls this variant first and the legacy string
    // variant right after it.
    runInContext(() ->
    {
      try
      {
        eventBean.initialize(eventRuntime, config);
      }
      catch(RuntimeException ex)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", ex, getBeanDescriptor());
        throw ex;
      }
      catch(Throwable th)
      {     
        runtimeLog.error("{0} has thrown an exception in method initialize()", th, getBeanDescriptor());
        throw new IvyRuntimeException(th);
      }
      
    });
  }

  @Override
  @Deprecated
  public void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, String configuration)
  {
    // Legacy string-configuration variant, with the same logging and wrapping rules as the
    // ProgramConfig variant.
    runInContext(() ->
    {
      try
      {
        eventBean.initialize(eventRuntime, configuration);
      }
      catch(RuntimeException ex)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", ex, getBeanDescriptor());
        throw ex;
      }
      catch(Throwable th)
      {     
        runtimeLog.error("{0} has thrown an exception in method initialize()", th, getBeanDescriptor());
        throw new IvyRuntimeException(th);
      }
      
    });
  }

  @Override
  @MAttribute(description = "The process intermediate event bean can only fire intermediate events if it is running.")
  public synchronized boolean isRunning()
  {
    if (state == ServiceState.RUNNING)
    {
      return true;
    }
    return false;
  }

  public String getId()
  {
    return BEAN+" "+getName();
  }      

  @Override
  public IProcessIntermediateEventBean getEventBean()
  {
    return eventBean;
  }
  
  @Override
  public Class<?> getResultObjectClass()
  {
    // Returns null if the bean throws, so callers must accept a missing result class.
    return getInContext(() -> {
     try
     {
        return eventBean.getResultObjectClass();
     }
     catch(Throwable ex)
     {
       runtimeLog.error("{0} has thrown an exception in method getResultObjectClass()", ex, getBeanDescriptor());
       return null;
     }
   });    
  }
  
  @MAttribute(description = "Id of the process element this process intermediate event bean is configured for.")
  private String getProcessElementId()
  {
    // A PersistencyException while reading the element id yields an empty pid in the descriptors
    // rather than an error.
    try
    {
      return info.getProcessElementId();
    }
    catch (PersistencyException ex)
    {
      return "";
    }    
  }
  
  /**
   * Called by the info after it has updated its firing history; this method only writes the
   * runtime log line.
   */
  void logFiring(String eventId, Object resultObject, String additionalInformation, IntermediateEventFiringResult result)
  {
    runtimeLog.info("{0} fires [eventId={1}, result={2}, additionalInformation={3}, resultObject={4}]",
            getBeanDescriptor(), eventId, result, additionalInformation, resultObject);
  }
  
  void logFiringError(String eventId, Object resultObject, String additionalInformation, Throwable ex)
  {
    runtimeLog.error("{0} fire [eventId={1}, additionalInformation={2}, resultObject={3}] has been failed", ex,
        getBeanDescriptor(), eventId, additionalInformation, resultObject);
  }
  
  /**
   * Declares no methods, so it compiles only because every interface method has a default; it acts
   * as the bean until instantiateBean succeeds.
   */
  private static class UnknownEventBean implements IProcessIntermediateEventBean { }
}
