/*
 * Wraps one user-supplied intermediate event bean, built by reflection, and routes every call to
 * it through the inherited runInContext/getInContext helpers. Throwables from the bean are caught
 * and logged to the process model version's EVENT runtime log. A state field moves through
 * STOPPED, STARTING, RUNNING and STOPPING; the synchronized start and stop check the bean's own
 * isRunning before and after delegating, and record the last error in the info object. Polling is
 * indirect: poll and execute submit a PollJob to the job manager, and that job calls pollInternal,
 * which polls the bean only while the state is RUNNING and counts calls and errors in JMX
 * counters.
 */
package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.process.restricted.fw.BeanHolder;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds process intermediate events java bean.
 */
class ProcessIntermediateEventBeanHolder extends BeanHolder implements IProcessIntermediateEventBeanHolder, IJob
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessIntermediateEventBeanHolder.class);
  /**
   * Starts as the UnknownEventBean placeholder so the delegating methods never see null;
   * instantiateBean replaces it.
   */
  private IProcessIntermediateEventBean eventBean;
  private final ProcessIntermediateEventBeanInfo info;
  private final ch.veltavan.log.Logger runtimeLog;
  /**
   * Written only by startInContext and stopInContext; pollInternal reads it to decide whether to
   * poll.
   */
  private ServiceState state = ServiceState.STOPPED;
  /**
   * Stays null until setJobManager is called; while null, poll only logs a warning.
   */
  private IJobManager fJobManager;
  
  /**
   * Increased once for each throwable that the bean's poll raises.
   */
  @MInclude
  private final EventCounter pollErrors = new EventCounter("pollErrors",
          "Number of errors while executing the poll method.");
  /**
   * Times each bean poll; the stop watch is always stopped in pollInContext's finally block.
   */
  @MInclude
  private final OperationExecutionCounter polls = new OperationExecutionCounter("polls", 
          "Number of calls to the poll method", "call", "poll method");
  
  ProcessIntermediateEventBeanHolder(ProcessIntermediateEventBeanInfo info)
  {
    super(info.getProcessModelVersion(), info.getEngine().getClassLoaderProvider());
    this.info = info;
    // Bean failures and lifecycle messages go to this runtime log, while LOGGER only receives the
    // poll debug line and the missing job manager warning.
    runtimeLog = info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
    // The placeholder reports not running, so a holder whose bean was never instantiated fails the
    // isRunning check in startInContext and cannot reach RUNNING.
    eventBean = new UnknownEventBean();
  }

  void instantiateBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    // The field is assigned only after createEventBean returns, so a reflective failure leaves the
    // previous bean in place.
    eventBean = createEventBean(beanClass);
  }
  
  private IProcessIntermediateEventBean createEventBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    // The type is checked before any constructor is invoked, so a class that is not a bean is
    // never instantiated.
    if (!IProcessIntermediateEventBean.class.isAssignableFrom(beanClass))
    {
      throw new ClassCastException("Process Intermediate Event Bean " + beanClass.getName()
              + " must implement interface " + IProcessIntermediateEventBean.class.getName());
    }

    // Requires a public no-argument constructor; Class.getConstructor throws NoSuchMethodException
    // when there is none.
    Constructor<?> constructor = beanClass.getConstructor();
    if (constructor == null)
    {
      throw new NoSuchMethodException("Process Intermediate Event Bean " + beanClass.getName()
              + " must implement a default constructor");
    }

    // The inherited newEventBean does the instantiation, and its result is type-checked again
    // before the cast below.
    Object object = newEventBean(beanClass);
    if (!(object instanceof IProcessIntermediateEventBean))
    {
      throw new ClassCastException("Process Intermediate Event Bean " + beanClass.getName()
              + " must implement interface " + IProcessIntermediateEventBean.class.getName());
    }

    return (IProcessIntermediateEventBean) object;
  }

  void setJobManager(IJobManager jobManager)
  {
    fJobManager = jobManager;
  }
  
  @Override
  public void poll()
  {
    if (fJobManager != null)
    {
      // The bean is not polled here: a one-shot PollJob is handed to the job manager, and the real
      // poll happens later in pollInternal.
      fJobManager.executeOnce(new PollJob(this));
    }
    else
    {
      LOGGER.warn("No job manager set, process intermediate event bean <"
              + eventBean + "> was not polled");
    }
  }
  
  void pollInternal()
  {
    runInContext(() -> {
      // The state is checked when the job runs, not when it is queued, so a job queued while
      // RUNNING that runs after a stop does nothing.
      if (getServiceState() == ServiceState.RUNNING)
      {
        pollInContext();
      }
    });
  }

  private void pollInContext()
  {
    LOGGER.debug("Process Intermediate Event Bean {0} [class={1}, pid={2}] is polling", getName(), eventBean.getClass().getName(), getProcessElementId());
    OperationExecutionCounter.StopWatch watch = polls.start();
    try
    {
      eventBean.poll();
    }
    catch (Throwable th)
    {
      // The throwable is swallowed after counting and logging, so a failing bean poll never
      // propagates out of the poll job.
      pollErrors.increase();
      runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method poll()", th, 
              getName(), eventBean.getClass().getName(), getProcessElementId());
    }
    finally
    {
      watch.stop();
    }
  }

  @Override
  @MAttribute(
          description = "Controls if the bean should run only on the master cluster node (false) or on every cluster node (true)."
  )
  public boolean isMoreThanOneInstanceSupported()
  {
    return getInContext(() -> {
      try
      {
        // A throwable is reported as false, which per the attribute description means the bean
        // runs only on the master node.
        return eventBean.isMoreThanOneInstanceSupported();
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method isMoreThanOneInstanceSupported()", th, 
                getName(), eventBean.getClass().getName(), getProcessElementId());
        return false;
      }
    });
  }

  @Override
  public ServiceState getServiceState()
  {
    return state;
  }

  public void halt() throws ServiceException
  {
    // Halt and proceed are not supported and always throw.
    throw new ServiceException("Process Intermediate Event bean " + getName() + " does not support halt operation");
  }

  public void proceed() throws ServiceException
  {
    throw new ServiceException("Process Intermediate Event bean " + getName() + " does not support proceed operation");
  }

  @Override
  @Deprecated
  @SuppressWarnings("deprecation")
  public synchronized void start(IProgressMonitor monitor) throws ServiceException
  {
    // A repeated start while RUNNING or STARTING returns silently; STOPPED and STOPPING both go on
    // to start.
    if (state == ServiceState.RUNNING || state == ServiceState.STARTING)
    {
      return;
    }

    try
    {
      // Reading the enabled flag can throw PersistencyException, which is wrapped below. These
      // pre-checks throw before startInContext runs, so they do not update the last start error in
      // info.
      if (!info.isEnabled())
      {
        ServiceException serviceException = new ServiceException(
                "Process Intermediate EventBean " + getName() + " is not allowed to start because it is disabled.");
        runtimeLog.error("Process Intermediate Event Bean{0} [class={1}, pid={2}] is not enabled. It's not allowed to start the EventBean.", 
                serviceException, getName(), eventBean.getClass().getName(), getProcessElementId());
        throw serviceException;
      }
    }
    catch (PersistencyException ex)
    {
      runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] caused persistency error.", ex,
              getName(), eventBean.getClass().getName(), getProcessElementId());
      throw new ServiceException("Could not start Process Intermediate EventBean " + getName(), ex);
    }

    // The lifecycle work runs inside the base class context, like every other delegated bean call.
    runInContext(this::startInContext);
  }

  private void startInContext()
  {
    try
    {
      runtimeLog.info("Process Intermediate Event Bean {0} [class={1}, pid={2}] is starting", getName(), eventBean.getClass().getName(), getProcessElementId());
      // While STARTING, pollInternal skips polling, and a nested start call returns immediately.
      state = ServiceState.STARTING;
      try
      {
        // The caller's progress monitor is not forwarded; the bean always receives null.
        eventBean.start(null);
      }
      catch (Throwable th)
      {
        ServiceException serviceException = new ServiceException(
                "Process Intermediate Event Bean " + getName() + " cannot be started", th);
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method start()", serviceException, 
                getName(), eventBean.getClass().getName(), getProcessElementId());

        throw serviceException;
      }

      // The bean's own isRunning must confirm the start; the placeholder bean always fails here.
      if (!isRunning())
      {
        ServiceException serviceException = new ServiceException(
                "Process Intermediate Event bean " + getName() + " cannot be started");
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] should be running but is not running", serviceException, 
                getName(), eventBean.getClass().getName(), getProcessElementId());

        throw serviceException;
      }
      info.setLastStartError(null);
      info.cleanFirings();
      info.updatePollJob();
      runtimeLog.info("Process Intermediate Event Bean {0} [class={1}, pid={2}] has started", getName(), eventBean.getClass().getName(), getProcessElementId());
      state = ServiceState.RUNNING;
    }
    catch (ServiceException ex)
    {
      // Any failure during start returns the holder to STOPPED and records the error in info
      // before rethrowing.
      state = ServiceState.STOPPED;
      info.setLastStartError(ex);
      throw ex;
    }
  }

  @Override
  public synchronized void stop(IProgressMonitor monitor) throws ServiceException
  {
    runInContext(this::stopInContext);
  }

  private void stopInContext()
  {
    try
    {
      // Stop is only valid from RUNNING. In any other state the exception is recorded as the last
      // stop error, and the state is left as it was.
      if (state != ServiceState.RUNNING)
      {
        throw new ServiceException("Process Intermediate Event Bean " + getName() + " is not running");
      }

      // The poll job is cancelled first. It stays cancelled even when the check below finds the
      // bean not running and forces the state to STOPPED.
      info.cancelPollJob();

      if (!isRunning())
      {
        ServiceException serviceException = new ServiceException("Process Intermediate Event Bean " + getName()
                + " is supposed to be running but is not running");
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] should be running but is not running", serviceException,
                getName(), eventBean.getClass().getName(), getProcessElementId());
        state = ServiceState.STOPPED;
        throw serviceException;
      }

      state = ServiceState.STOPPING;
      runtimeLog.info("Process Intermediate Event Bean {0} [class={1}, pid={2}] is stopping", getName(), eventBean.getClass().getName(), getProcessElementId());
      try
      {
        // As with start, the bean receives a null progress monitor.
        eventBean.stop(null);
      }
      catch (Throwable th)
      {
        ServiceException serviceException = new ServiceException(
                "Process Intermediate Event Bean " + getName() + " cannot be stopped", th);
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method stop()", serviceException, 
                getName(), eventBean.getClass().getName(), getProcessElementId());
        throw serviceException;
      }
      // After stop the bean must report not running, otherwise the catch below restores RUNNING.
      if (isRunning())
      {
        ServiceException serviceException = new ServiceException("Process Intermediate Event Bean " + getName()
                + " is supposed to be not running but is running");
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] should not be running but is running", serviceException,
                getName(), eventBean.getClass().getName(), getProcessElementId());

        throw serviceException;
      }

      runtimeLog.info("Process Intermediate Event Bean {0} [class={1}, pid={2}] has stopped", getName(), eventBean.getClass().getName(), getProcessElementId());
      state = ServiceState.STOPPED;
      // A successful stop clears any earlier stop error.
      info.setLastStopError(null);
    }
    catch (ServiceException ex)
    {
      // Every failure in this block records the error in info before rethrowing. A holder whose
      // bean failed to stop is left marked RUNNING; any other holder keeps its state.
      if (state == ServiceState.STOPPING)
      {
        state = ServiceState.RUNNING;
      }
      info.setLastStopError(ex);
      throw ex;
    }
  }
  
  @MOperation(description = "Start the process intermediate event bean temporarely. "
          + "Use attribute 'enabled' to persistently control the state of the process intermediate event bean.")
  @SuppressWarnings("unused")
  private void start() throws ServiceException
  {
    // This JMX operation reaches the deprecated start, so the usual disabled check applies; the
    // persistent enabled attribute is not changed.
    start(null);
  }
  
  @MOperation(description = "Stops the process intermediate event bean temporarely. "
          + "Use attribute 'enabled' to persistently control the state of the process intermediate event bean.")
  @SuppressWarnings("unused")
  private void stop() throws ServiceException
  {
    // This JMX operation reaches the synchronized stop, with the same state rules and no
    // persistent change.
    stop(null);
  }

  @SuppressWarnings("unchecked")
  public <T> T getAdapter(Class<T> adapter)
  {
    // The adapter lookup is delegated entirely to the global adapter manager; the cast to T is
    // unchecked.
    return (T) IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  @Override
  public String getDescription()
  {
    return getInContext(() -> {
      try
      {
        return eventBean.getDescription();
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method getDescription()", th, 
                getName(), eventBean.getClass().getName(), getProcessElementId());
        // A throwing getDescription is reported as an empty description.
        return "";
      }
    });
  }

  @Override
  @MAttribute
  public String getName()
  {
    return getInContext(() -> {
      try
      {
        String name = eventBean.getName();
        if (name == null)
        {
          // A null name is normalised to an empty string, so callers that concatenate it never
          // print "null".
          return "";
        }
        return name;
      }
      catch (Throwable th)
      {
        // This message does not include the name, because calling getName here would re-enter the
        // same failing bean method.
        runtimeLog.error("Process Intermediate Event Bean [class={0}, pid={1}] has thrown an exception in method getName()", th, 
                eventBean.getClass().getName(), getProcessElementId());
        // The bean's class name serves as the name when getName throws.
        return eventBean.getClass().getName();
      }
    });
  }

  @Override
  public void initialize(final IProcessIntermediateEventBeanRuntime eventRuntime, final String configuration)
  {
    runInContext(() -> {
      try
      {
        eventBean.initialize(eventRuntime, configuration);
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method initialize()", th,
                getName(), eventBean.getClass().getName(), getProcessElementId());
        // Unlike the getters, an initialize failure is rethrown as IvyRuntimeException after
        // logging, so the caller sees it.
        throw new IvyRuntimeException("Process Intermediate Event Bean " + getName() + " cannot be initialized.", th);
      }
    });
  }

  @Override
  @MAttribute(
    description = "The process intermediate event bean can only fire intermediate events if it is running."
  )
  public synchronized boolean isRunning()
  {
    return getInContext(() -> {
      try
      {
        return eventBean.isRunning();
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method isRunning()", th, 
                getName(), eventBean.getClass().getName(), getProcessElementId());
        // A throwing bean counts as not running, so start fails, and stop reports that the bean is
        // not running.
        return false;
      }
    });
  }
  
  public String getId()
  {
    // For example, a bean named "Mail" gives "Process Intermediate Event Bean Mail"; the
    // placeholder's empty name leaves a trailing space.
    return "Process Intermediate Event Bean " + getName();
  }

  @Override
  public IProcessIntermediateEventBean getEventBean()
  {
    return eventBean;
  }

  @Override
  public Class<?> getResultObjectClass()
  {
    return getInContext(() -> {
      try
      {
        return eventBean.getResultObjectClass(); 
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] has thrown an exception in method getResultObjectClass()", th, 
                getName(), eventBean.getClass().getName(), getProcessElementId());
        // Callers must handle null, which is returned when the bean throws.
        return null;
      }
    });
  }

  @Override
  public void execute()
  {
    // As a job, the holder only schedules a further PollJob through poll, so one holder execution
    // leads to one separate poll job.
    poll();
  }
  
  @MAttribute(
    description = "Id of the process element this process intermediate event bean is configured for."
  )
  @SuppressWarnings("unused")
  private String getProcessElementId()
  {
    try
    {
      return info.getProcessElementId();
    }
    catch (PersistencyException ex)
    {
      // A persistency failure yields an empty pid, so log messages still format rather than fail.
      return "";
    }
  }
  
  void logFiring(String eventId, Object resultObject, String additionalInformation, IntermediateEventFiringResult result)
  {
    // A successful firing is logged at info level, with the firing result placed between the event
    // id and the extra details.
    runtimeLog.info("Process Intermediate Event Bean {0} [class={1}, pid={2}] fires [eventId={3}, result={4}, additionalInformation={5}, resultObject={6}]",
            getName(), eventBean.getClass().getName(), getProcessElementId(), eventId, result, additionalInformation, resultObject);
  }
  
  void logFiringError(String eventId, Object resultObject, String additionalInformation, Throwable ex)
  {
    // A failed firing is logged at error level with the throwable attached, and the message has no
    // firing result.
    runtimeLog.error("Process Intermediate Event Bean {0} [class={1}, pid={2}] fire [eventId={3}, additionalInformation={4}, resultObject={5}] has been failed",
            ex, getName(), eventBean.getClass().getName(), getProcessElementId(), eventId, additionalInformation, resultObject);
  }
  
  /**
   * One-shot job that poll submits; its execute performs the actual bean poll through
   * pollInternal, subject to the RUNNING check.
   */
  static class PollJob implements IJob
  {
    private final ProcessIntermediateEventBeanHolder eventBeanHolder;
    private static final String DESC_FORMAT = "Polls process intermediate event bean <{0}:{1}>";
    private static final String NAME = "ProcessIntermediateEventBean poll job";

    public PollJob(ProcessIntermediateEventBeanHolder eventBeanHolder)
    {
      this.eventBeanHolder = eventBeanHolder;
    }

    @Override
    public void execute()
    {
      eventBeanHolder.pollInternal();
    }

    public String getDescription()
    {
      // For example, holder name "Mail" and bean class com.x.MailBean give "Polls process
      // intermediate event bean <Mail:MailBean>".
      return MessageFormat.format(DESC_FORMAT, new Object[] {
        eventBeanHolder.getName(),
        eventBeanHolder.getEventBean().getClass().getSimpleName() });
    }

    public String getName()
    {
      return NAME;
    }
  }
  
  /**
   * A no-op bean used before instantiateBean: it never runs, has an empty name and description, is
   * master-only, and reports String as its result class.
   */
  private static class UnknownEventBean implements IProcessIntermediateEventBean
  {
    @Override
    public void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, String configuration)
    {      
    }

    @Override
    public String getName()
    {
      return "";
    }

    @Override
    public String getDescription()
    {
      return "";
    }

    @Override
    public void start(IProgressMonitor monitor) throws ServiceException
    {      
    }

    @Override
    public void stop(IProgressMonitor monitor) throws ServiceException
    {      
    }

    @Override
    public boolean isRunning()
    {
      return false;
    }

    @Override
    public void poll()
    {
    }

    @Override
    public boolean isMoreThanOneInstanceSupported()
    {
      return false;
    }

    @Override
    public Class<?> getResultObjectClass()
    {
      return String.class;
    }
  }
}
