/*
 * Wraps a user-supplied process start event bean and manages its lifecycle and error handling. The
 * bean is first a placeholder, then replaced by instantiateBean with an instance created by
 * reflection. After that, initialize, start, poll and stop forward to the bean through the
 * inherited runInContext/getInContext helpers. Each failure is logged to the EVENT runtime log and
 * recorded on the shared ProcessStartEventBeanInfo. A small state machine (STOPPED, STARTING,
 * RUNNING, STOPPING) gates polling and stopping: the Poller calls poll, which forwards only while
 * RUNNING. Name and descriptor getters fall back to safe values so log messages still work when
 * the bean itself throws.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.beans.impl.Pollee;
import ch.veltavan.ivy.process.beans.impl.Poller;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanHolder;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.extension.ProgramConfig;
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
import java.util.Map;

class ProcessStartEventBeanHolder extends BeanHolder implements IProcessStartEventBeanHolder, Pollee
{
  private static final String BEAN = "Process start event bean";
  private static final Logger LOGGER = Logger.getClassLogger(ProcessStartEventBeanHolder.class);
  /**
   * Never null: holds the UnknownEventBean placeholder until instantiateBean replaces it.
   */
  private IProcessStartEventBean eventBean;
  private final ProcessStartEventBeanInfo info;
  private final ch.veltavan.log.Logger runtimeLog;
  private final String pmvPath;
  /**
   * Written by startInContext and stopInContext under the lock taken by start and stop;
   * getServiceState reads it without locking.
   */
  private ServiceState state = ServiceState.STOPPED;
  private final Poller poller = new Poller(this);

  @MInclude
  private final EventCounter pollErrors = new EventCounter("pollErrors", "Number of errors while executing the poll method.");

  @MInclude
  private final OperationExecutionCounter polls = new OperationExecutionCounter("polls", "Number of calls to the poll method", "call", "poll method");

  ProcessStartEventBeanHolder(ProcessStartEventBeanInfo info)
  {
    super(info.getProcessModelVersion(), info.getEngine().getClassLoaderProvider());
    this.info = info;
    IProcessModelVersion pmv = info.getProcessModelVersion();
    this.runtimeLog = pmv.getRuntimeLog(RuntimeLogCategory.EVENT);
    // Built once from the application name and version name joined by a slash, for example "shop"
    // and "2" give "shop/2"; it is reused in every descriptor.
    this.pmvPath = pmv.getApplication().getName() + "/" + pmv.getVersionName(); // humanReadable
    // Set early so that getName, getDescription and the descriptor methods have an object to call
    // before a real bean class is loaded.
    eventBean = new UnknownEventBean();
  }

  void instantiateBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    eventBean = createEventBean(beanClass);
  }

  /**
   * Checks the bean type both before and after construction, so a class that does not implement
   * the interface fails with a ClassCastException that names the class, version and request path.
   */
  private IProcessStartEventBean createEventBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    if (!IProcessStartEventBean.class.isAssignableFrom(beanClass))
    {
      throw new ClassCastException(getBeanClassDescriptor(beanClass) + " must implement interface " + IProcessStartEventBean.class.getName());
    }
    Constructor<?> constructor = beanClass.getConstructor();
    if (constructor == null)
    {
      throw new NoSuchMethodException(getBeanClassDescriptor(beanClass) + " must implement a default constructor");
    }
    Object object = newEventBean(beanClass);
    if (!(object instanceof IProcessStartEventBean))
    {
      throw new ClassCastException(getBeanClassDescriptor(beanClass) + " must implement interface " + IProcessStartEventBean.class.getName());
    }
    return (IProcessStartEventBean)object;
  }

  @Override
  public void poll()
  {
    // Skips the call unless the holder is RUNNING, so scheduled polls that arrive while starting,
    // stopping or stopped do nothing.
    runInContext(() ->
    {
      if (getServiceState() == ServiceState.RUNNING)
      {
        pollInContext();
      }
    });
  }

  private void pollInContext()
  {
    LOGGER.debug("{0} starts polling", getBeanDescriptor());
    // Each poll is timed, and the finally block stops the watch even when the bean throws.
    OperationExecutionCounter.StopWatch watch = polls.start();
    try
    {
      eventBean.poll();
    }
    catch (Throwable th)
    {
      pollErrors.increase();
      info.setLastPollError(th);
      runtimeLog.error("{0} has thrown an exception in method poll()", th, getBeanDescriptor());
    }
    finally
    {
      watch.stop();
    }
  }

  @Override
  @MAttribute
  public boolean isMoreThanOneInstanceSupported()
  {
    return getInContext(() ->
    {
      try
      {
        return eventBean.isMoreThanOneInstanceSupported();
      }
      catch (Throwable th)
      {
        runtimeLog.error("{0} failed in isMoreThanOneInstanceSupported()", th, getBeanDescriptor());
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
   * Always throws; halting is not supported.
   */
  public void halt() throws ServiceException
  {
    throw new ServiceException(getBeanDescriptor() + " does not support halt operation");
  }

  /**
   * Always throws; resuming is not supported.
   */
  public void proceed() throws ServiceException
  {
    throw new ServiceException(getBeanDescriptor() + " does not support proceed operation");
  }

  @Override
  @Deprecated(since = "9.2", forRemoval = true)
  @MOperation(description = "Starts the process intermediate event bean temporarely. Use attribute 'enabled' to persistently control the state of the process start event bean.")
  public synchronized void start() throws ServiceException
  {
    // Does nothing if already RUNNING or STARTING, so a repeated start does not restart the bean.
    if (state != ServiceState.RUNNING && state != ServiceState.STARTING)
    {
      runInContext(this::startInContext);
    }
  }

  /**
   * The order matters: the bean starts first. Firing statistics are then reset and the start time
   * stamped, polling is rescheduled and the runtime threads start. Only then does the state become
   * RUNNING, which is when poll begins forwarding.
   */
  private void startInContext()
  {
    try
    {
      runtimeLog.info("{0} is starting", getBeanDescriptor());
      state = ServiceState.STARTING;
      eventBean.start();
      info.setLastStartError(null);
      info.cleanFirings();
      poller.reschedule();
      info.getEventBeanRuntime().threads().start();
      runtimeLog.info("{0} has started", getBeanDescriptor());
      state = ServiceState.RUNNING;
    }
    catch (Throwable ex)
    {
      runtimeLog.error("{0} has thrown an exception in method start()", ex, getBeanDescriptor());
      state = ServiceState.STOPPED;
      ServiceException serviceEx = toServiceException(getBeanDescriptor() + " cannot be started", ex);
      info.setLastStartError(serviceEx);
      throw serviceEx;
    }
  }

  /**
   * Keeps an existing ServiceException as it is, so the message of a nested service error is not
   * wrapped twice.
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
  @MOperation(description = "Stops the process intermediate event bean temporarely. Use attribute enabled to persistently stop the process start event bean.")
  public synchronized void stop() throws ServiceException
  {
    runInContext(this::stopInContext);
  }

  private void stopInContext()
  {
    try
    {
      // Stopping while not RUNNING still goes through the catch below: it is logged, stored as the
      // last stop error and rethrown.
      if (state != ServiceState.RUNNING)
      {
        throw new ServiceException(getBeanDescriptor() + " is not running");
      }

      // Polling and the runtime threads are stopped before the bean's own stop method is called.
      poller.cancel();
      info.getEventBeanRuntime().threads().stop();
      runtimeLog.info("{0} is stopping", getBeanDescriptor());
      state = ServiceState.STOPPING;
      eventBean.stop();
      runtimeLog.info("{0} has stopped", getBeanDescriptor());
      state = ServiceState.STOPPED;
      info.setLastStopError(null);
    }
    catch (Throwable th)
    {
      runtimeLog.error("{0} has thrown an exception in method stop()", th, getBeanDescriptor());
      // If only the bean's stop failed, the state goes back from STOPPING to RUNNING; a failure
      // before that leaves the state as it was.
      if (state == ServiceState.STOPPING)
      {
        state = ServiceState.RUNNING;
      }
      ServiceException serviceEx = toServiceException(getBeanDescriptor() + " cannot be stopped", th);
      info.setLastStopError(serviceEx);
      throw serviceEx;
    }
  }

  @Override
  public String getDescription()
  {
    return getInContext(() ->
    {
      try
      {
        return eventBean.getDescription();
      }
      catch (Throwable th)
      {
        // Uses the class descriptor rather than the descriptor of the bean.
        runtimeLog.error("{0} has thrown an exception in method getDescription()", th, getBeanClassDescriptor(eventBean.getClass()));
        return "";
      }
    });
  }

  @MAttribute
  @Override
  public String getName()
  {
    return getInContext(() ->
    {
      try
      {
        String name = eventBean.getName();
        return name == null ? "" : name;
      }
      catch (Throwable th)
      {
        // Uses the class descriptor because getBeanDescriptor would call getName again, and so the
        // failing bean method. The fallback name is the bean's class name; a null name becomes an
        // empty string.
        runtimeLog.error("{0} has thrown an exception in method getName()", th, getBeanClassDescriptor(eventBean.getClass()));
        return eventBean.getClass().getName();
      }
    });
  }

  /**
   * RuntimeExceptions from the bean are logged and rethrown unchanged; any other Throwable is
   * logged and wrapped in an IvyRuntimeException, so callers only have to deal with unchecked
   * exceptions.
   */
  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, ProgramConfig configuration)
  {
    runInContext(() ->
    {
      try
      {
        eventBean.initialize(eventRuntime, configuration);
      }
      catch (RuntimeException ex)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", ex, getBeanDescriptor());
        throw ex;
      }
      catch (Throwable th)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", th, getBeanDescriptor());
        throw new IvyRuntimeException(th);
      }
    });
  }

  /**
   * Same handling as the ProgramConfig overload, for the older string-based configuration.
   */
  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, String configString)
  {
    runInContext(() ->
    {
      try
      {
        eventBean.initialize(eventRuntime, configString);
      }
      catch (RuntimeException ex)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", ex, getBeanDescriptor());
        throw ex;
      }
      catch (Throwable th)
      {
        runtimeLog.error("{0} has thrown an exception in method initialize()", th, getBeanDescriptor());
        throw new IvyRuntimeException(th);
      }
    });
  }

  @Override
  @MAttribute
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
    return "Process start event bean " + getName();
  }

  @Override
  public IProcessStartEventBean getEventBean()
  {
    return eventBean;
  }

  void logFiring(String firingReason, Map<String, Object> requestParameters)
  {
    runtimeLog.info("{0} fires [reason={1}, parameters={2}]", getBeanDescriptor(), firingReason, requestParameters);
  }

  void logFiringError(Throwable ex)
  {
    runtimeLog.error("{0} fire has been failed", ex, getBeanDescriptor());
  }

  /**
   * Returns an empty string when the request path cannot be read, so building a descriptor never
   * fails because of it.
   */
  private String getRequestPath()
  {
    try
    {
      return info.getRequestPath();
    }
    catch (PersistencyException ex)
    {
      return "";
    }
  }

  @Override
  public ch.veltavan.log.Logger getRuntimeLog()
  {
    return runtimeLog;
  }

  private String getBeanClassDescriptor(Class<?> beanClass)
  {
    return MessageFormat.format("Process start event bean class: {0} [pmv={1}, path={2}]",
            beanClass.getName(), pmvPath, getRequestPath());
  }

  /**
   * Builds a text such as "Process start event bean: name [class=..., pmv=shop/2, path=...]",
   * which is used as the subject of every log message here.
   */
  @Override
  public String getBeanDescriptor()
  {
    return MessageFormat.format("Process start event bean: {0} [class={1}, pmv={2}, path={3}]",
            getElementAndOrBeanName(), eventBean.getClass().getName(), pmvPath, getRequestPath());
  }

  private String getElementAndOrBeanName()
  {
    return getElementAndOrBean(info.getProcessElementName(), getName());
  }

  @Override
  public String getFullBeanDescriptor()
  {
    return MessageFormat.format("Process start event bean: {0} - {1} [class={2}, pmv={3}, path={4}]",
            getElementAndOrBeanName(), getElementAndOrBeanDescription(), eventBean.getClass().getName(), pmvPath, getRequestPath());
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

  @MInclude
  Poller getPoller()
  {
    return poller;
  }

  /**
   * Has no members, so it relies entirely on the default methods of IProcessStartEventBean.
   */
  private static class UnknownEventBean implements IProcessStartEventBean
  {
  }
}
