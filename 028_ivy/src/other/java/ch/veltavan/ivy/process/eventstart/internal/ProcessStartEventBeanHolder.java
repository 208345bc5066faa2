/*
 * Wraps one process start event bean so the engine can start, stop, poll and query it without bean
 * failures escaping: calls into the bean run through the inherited runInContext/getInContext
 * helpers and catch any Throwable, logging it to the EVENT runtime log and returning a fallback
 * value. The holder keeps its own ServiceState (STOPPED, STARTING, RUNNING, STOPPING) and checks
 * it against the bean's isRunning() after each start or stop. Start and stop record their outcome
 * as the last start or stop error on the shared ProcessStartEventBeanInfo, which also activates or
 * cancels polling. Polling is indirect: poll() queues a PollJob on the job manager, and that job
 * calls pollInternal, which calls the bean only while RUNNING and feeds the JMX call and error
 * counters.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanHolder;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.process.restricted.fw.BeanHolder;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.MOperation;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

class ProcessStartEventBeanHolder extends BeanHolder implements IProcessStartEventBeanHolder, IJob
{
  /**
   * Class logger, used here only for the warning in poll() when no job manager is set; all
   * bean-related messages go to runtimeLog instead.
   */
  private static final Logger LOGGER = Logger.getClassLogger(ProcessStartEventBeanHolder.class);

  /**
   * Starts as an UnknownEventBean and is replaced once instantiateBean succeeds; if instantiation
   * throws, the previous bean is kept.
   */
  private IProcessStartEventBean eventBean;

  private final ProcessStartEventBeanInfo info;
  private final Logger runtimeLog;
  /**
   * Holder-side lifecycle state, separate from what the bean itself reports through isRunning();
   * only the start and stop paths change it.
   */
  private ServiceState state = ServiceState.STOPPED;

  /**
   * Stays null until setJobManager is called; while null, poll() only logs a warning and the bean
   * is never polled.
   */
  private IJobManager jobManager;

  /**
   * Counter for errors thrown by the method <code>poll()</code> of the <code>ProcessStartEventBean</code>.
   */
  @MInclude private final EventCounter pollErrors = new EventCounter("pollErrors", "Number of errors while executing the poll method.");

  /**
   * Counter for calls to the method <code>poll()</code> of the <code>ProcessStartEventBean</code> in the bean
   * holder.
   */
  @MInclude private final OperationExecutionCounter polls = new OperationExecutionCounter("polls", "Number of calls to the poll method", "call", "poll method");

  /**
   * Creates a new bean holder for a process start event bean.
   *
   * @param info the information about the process start event bean
   */
  ProcessStartEventBeanHolder(ProcessStartEventBeanInfo info)
  {
    super(info.getProcessModelVersion(), info.getEngine().getClassLoaderProvider());
    this.info = info;
    // The EVENT category log of this process model version receives every start, stop, poll,
    // firing and failure message of the holder.
    this.runtimeLog = info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT);
    // With the no-op bean in place, getName and getDescription return "" and isRunning returns
    // false before any bean class is loaded.
    this.eventBean = new UnknownEventBean();
  }
  
  /**
   * Creates a new instance of the event bean and verifies it.
   * 
   * @param beanClass
   * @throws ReflectiveOperationException
   */
  void instantiateBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    this.eventBean = createEventBean(beanClass);
  }
  
  /**
   * Created a process start event bean from the given class.
   * 
   * @param beanClass The class to instantiate.
   * @return the created event bean. Never <em>null</em>.
   * @exception NoSuchMethodException If the class does not implement a default constructor.
   * @exception ClassCastException If the class does not implement the
   *                {@link IProcessStartEventBean} interface.
   */
  private IProcessStartEventBean createEventBean(Class<?> beanClass) throws ReflectiveOperationException
  {
    // Checked before any reflection, so a class of the wrong type fails without its constructor
    // ever being run.
    if (!IProcessStartEventBean.class.isAssignableFrom(beanClass))
    {
      throw new ClassCastException("Process Start Event Bean "
                                   + beanClass.getName() + " must implement interface " + IProcessStartEventBean.class.getName());
    }
    // Class.getConstructor only finds a public no-argument constructor and throws
    // NoSuchMethodException itself when there is none.
    Constructor<?> constructor = beanClass.getConstructor();
    if (constructor == null)
    {
      throw new NoSuchMethodException("Process Start Event Bean "
              + beanClass.getName() + " must implement a default constructor");
    }
    // The instance comes from the inherited newEventBean and is checked again with instanceof
    // before the cast.
    Object object = newEventBean(beanClass);
    if (!(object instanceof IProcessStartEventBean))
    {
      throw new ClassCastException("Process Start Event Bean "
        + beanClass.getName() + " must implement interface " + IProcessStartEventBean.class.getName());
    }
    return (IProcessStartEventBean) object;
  }

  /**
   * This method determines if more than one instance of the bean may be
   * instantiated.
   */
  @Override
  @MAttribute public boolean isMoreThanOneInstanceSupported()
  {
    // A bean that throws here is logged and reported as false, the same answer the no-op bean
    // gives.
    return (Boolean) getInContext(() ->
    {
      try
      {
        return eventBean.isMoreThanOneInstanceSupported();
      }
      catch (Throwable ex)
      {
        runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] failed in isMoreThanOneInstanceSupported()", ex,
                     getName(), eventBean.getClass().getName(), getRequestPath());
        return false;
      }
    });
  }

  @Override
  @MAttribute
  public String getName()
  {
    return getInContext(() ->
    {
      try
      {
        String name = eventBean.getName();
        // A null name becomes "", so log messages and getId never contain the word null.
        return name == null ? "" : name;
      }
      catch (Throwable th)
      {
        // This message uses only the class name and path, because calling getName() here would
        // re-enter the method that just failed.
        runtimeLog.error("Process Start Event Bean [class={0}, path={1}] has thrown an exception in method getName()", th,
                     eventBean.getClass().getName(), getRequestPath());
        return eventBean.getClass().getName();
      }

    });
  }

  @Override
  public ServiceState getServiceState()
  {
    return state;
  }

  /**
   * Halting is never supported; the call always ends in a ServiceException naming the bean.
   */
  public void halt() throws ServiceException
  {
    throw new ServiceException("Process Start Event bean " + getName() + " does not support halt operation");
  }

  public void proceed() throws ServiceException
  {
    throw new ServiceException("Process Start Event bean " + getName() + " does not support proceed operation");
  }

  /**
   * Starts the EventBean.
   */
  @Override
  @Deprecated(since="9.2", forRemoval=true)
  public synchronized void start(IProgressMonitor monitor) throws ServiceException
  {
    // Calling start while RUNNING or STARTING returns without doing anything, so repeated starts
    // are harmless.
    if ((this.state == ServiceState.RUNNING) || (this.state == ServiceState.STARTING))
    {
      return;
    }

    try
    {
      // The disabled case throws a ServiceException that passes through this try, since only
      // PersistencyException is caught; it is not recorded as the last start error.
      if (!info.isEnabled())
      {
        this.runtimeLog.error("Process Start EventBean: {0} [class={1}, path={2}] is not enabled. It's not allowed to start the EventBean.", getName(),
                     this.eventBean.getClass().getName(), getRequestPath());

        throw new ServiceException("Process Start EventBean " + getName() + " is not allowed to start because it is disabled.");
      }
    }
    catch (PersistencyException ex)
    {
      // A persistence failure while reading the enabled flag is logged and wrapped so callers only
      // ever see ServiceException.
      this.runtimeLog.error("Process Start EventBean: {0} [class={1}, path={2}] caused persistency error.", ex, getName(),
                     this.eventBean.getClass().getName(), getRequestPath());

      throw new ServiceException("Could not start Process Start EventBean " + getName(), ex);
    }
    
    runInContext(this::startInContext);
  }
  
  private void startInContext()
  {
    try
    {
      runtimeLog.info("Process Start Event Bean {0} [class={1}, path={2}] is starting",
          getName(),
          this.eventBean.getClass().getName(),
          getRequestPath());
      
      // STARTING is set before the bean's start runs, so a nested start() on the same thread
      // returns early and updatePollJob already treats the bean as active.
      this.state = ServiceState.STARTING;
      this.eventBean.start(null);
      // The bean's own isRunning() confirms the start; a bean that throws there counts as not
      // running.
      if (!isRunning())
      {
        runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] should be running but is not running",
                getName(),
                this.eventBean.getClass().getName(),
                getRequestPath());
        this.state = ServiceState.STOPPED;
        // This exception is caught by the Throwable handler below and rethrown unchanged, after it
        // is stored as the last start error.
        throw new ServiceException("Process Start Event bean " + getName() + " cannot be started");
      }
      // Success clears the previous start error, resets firing statistics and the start timestamp,
      // then schedules polling while the state is still STARTING; a poll that runs before RUNNING
      // is set is skipped by pollInternal.
      info.setLastStartError(null);
      info.cleanFirings();
      info.updatePollJob();
      this.runtimeLog.info("Process Start Event Bean {0} [class={1}, path={2}] has started",
              getName(),
              this.eventBean.getClass().getName(),
              getRequestPath());
      this.state = ServiceState.RUNNING;
    }
    catch (Throwable th)
    {
      this.runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method start()", th,
              getName(), this.eventBean.getClass().getName(), getRequestPath());

      this.state = ServiceState.STOPPED;
      // A ServiceException is passed on as it is; anything else, for example a RuntimeException
      // from the bean's start, is wrapped with the cause kept.
      ServiceException ex = th instanceof ServiceException serviceEx ? serviceEx
              : new ServiceException("Process Start Event bean " + getName() + " cannot be started", th);
      info.setLastStartError(ex);
      throw ex;
    }
  }

  /**
   * Private but exposed as a JMX operation; it only changes the running state, not the persisted
   * enabled flag.
   */
  @MOperation(description = "Starts the process intermediate event bean temporarely. Use attribute 'enabled' to persistently control the state of the process start event bean.")
  private void start() throws ServiceException
  {
    start(null);
  }

  @MOperation(description = "Stops the process intermediate event bean temporarely. Use attribute enabled to persistently stop the process start event bean.")
  private void stop() throws ServiceException
  {
    stop(null);
  }

  /**
   * No early return here; whether stopping is allowed is decided inside stopInContext.
   */
  @Override
  public synchronized void stop(IProgressMonitor monitor) throws ServiceException
  {
    runInContext(this::stopInContext);
  }

  /**
   * Stopping is only allowed from RUNNING. On a failure while stopping the state is set back to
   * RUNNING, and every failure is recorded as the last stop error.
   */
  private void stopInContext()
  {
    try
    {
      try
      {
        if (state != ServiceState.RUNNING)
        {
          throw new ServiceException("Process Start Event Bean " + getName() + " is not running");
        }
        // Polling is cancelled before the bean is checked or stopped.
        info.cancelPollJob();

        if (!isRunning())
        {
          this.runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] should be running but is not running", getName(),
                  this.eventBean.getClass().getName(), getRequestPath());
          // If the bean already reports not running, the holder state is moved to STOPPED and an
          // error is raised; the catch below leaves STOPPED in place because the state is not
          // STOPPING.
          this.state = ServiceState.STOPPED;
          throw new ServiceException("Process Start Event Bean " + getName() + " is supposed to be running but is not running");
        }
        this.runtimeLog.info("Process Start Event Bean {0} [class={1}, path={2}] is stopping",
                getName(),
                this.eventBean.getClass().getName(),
                getRequestPath());

        this.state = ServiceState.STOPPING;
        this.eventBean.stop(null);
        // A bean that still reports running after stop() makes the holder return to RUNNING, so a
        // later stop can be tried again.
        if (isRunning())
        {
          this.state = ServiceState.RUNNING;
          this.runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] should not be running but is running",
                  getName(),
                  this.eventBean.getClass().getName(),
                  getRequestPath());
          throw new ServiceException("Process Start Event Bean " + getName() + " is supposed to be not running but is running");
        }
        this.runtimeLog.info("Process Start Event Bean {0} [class={1}, path={2}] has stopped",
                getName(),
                this.eventBean.getClass().getName(),
                getRequestPath());
        this.state = ServiceState.STOPPED;
        // Only a completely successful stop clears the previous stop error.
        info.setLastStopError(null);
      }
      catch (ServiceException ex)
      {
        this.runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method stop()", ex,
                getName(), this.eventBean.getClass().getName(), getRequestPath());
        
        // Only a failure that happened during the STOPPING phase is rolled back; the not-running
        // precondition and the forced STOPPED case keep their state.
        if (this.state == ServiceState.STOPPING)
        {
          this.state = ServiceState.RUNNING;
        }
        throw ex;
      }
      catch (Throwable th)
      {
        this.runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method stop()", th,
                getName(), this.eventBean.getClass().getName(), getRequestPath());
        // Any other failure, such as a runtime exception from the bean's stop(), leaves the holder
        // RUNNING and is wrapped in a ServiceException.
        this.state = ServiceState.RUNNING;
        throw new ServiceException("Process Start Event Bean " + getName() + " cannot be stopped", th);
      }
    }
    catch (ServiceException ex)
    {
      info.setLastStopError(ex);
      throw ex;
    }
  }

  public <T> T getAdapter(Class<T> adapter)
  {
    // Delegates to the shared adapter manager with the holder itself as the adaptable object.
    return (T) IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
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
        runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method getDescription()", th,
                     getName(), eventBean.getClass().getName(), getRequestPath());
        // Unlike getName, which falls back to the class name, a failing getDescription yields "".
        return "";
      }
    });
  }

  @Override
  public void initialize(IProcessStartEventBeanRuntime eventRuntime, String configuration)
  {
    runInContext(() ->
    {
      try
      {
        // Failures are logged and swallowed, so the caller returns normally even when the bean
        // could not be initialized.
        this.eventBean.initialize(eventRuntime, configuration);
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method initialize()", th,
                     getName(), this.eventBean.getClass().getName(), getRequestPath());
      }
    });
  }

  @MAttribute
  @Override
  public synchronized boolean isRunning()
  {
    return (Boolean) getInContext(() ->
    {
      try
      {
        return eventBean.isRunning();
      }
      catch (Throwable th)
      {
        runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method isRunning()", th,
                     getName(), this.eventBean.getClass().getName(), getRequestPath());
        // A bean that throws from isRunning() is treated as not running, which makes the start
        // path fail and the stop path force STOPPED.
        return false;
      }
    });
  }

  /**
   * Gets the unique id of the dispatchable object.
   *
   * @return The unique id of the dispatchable object. Never <em>null</em>.
   */
  public String getId()
  {
    // Built from getName, e.g. a bean named Mail gives "Process Start Event Bean Mail", and a bean
    // with a null name gives "Process Start Event Bean " with a trailing space.
    return "Process Start Event Bean " + getName();
  }

  /**
   * Gets the event bean associated with this event frame.
   *
   * @return the eventBean.
   */
  @Override
  public IProcessStartEventBean getEventBean()
  {
    return this.eventBean;
  }

  @Override
  public void execute()
  {
    // Running as a job does not poll directly; it queues a separate PollJob through poll().
    poll();
  }

  /**
   * Polling mechanism for event beans. 
   */
  @Override
  public void poll()
  {
    if (this.jobManager != null)
    {
      // A new PollJob is created for every call, and the bean's poll() then runs from that job's
      // execute().
      this.jobManager.executeOnce(new PollJob(this));
    }
    else
    {
      LOGGER.warn("No job manager set, process event bean <" + this.eventBean + "> was not polled");
    }
  }
  
  void setJobManager(IJobManager jobManager)
  {
    this.jobManager = jobManager;
  }
  
  void pollInternal()
  {
    runInContext(()-> 
    {
      // The state is read inside the context, so polls that arrive while the bean is stopped,
      // starting or stopping are dropped silently.
      if (getServiceState() == ServiceState.RUNNING)
      {
        pollInContext();
      }
    });
  }
  
  private void pollInContext()
  {
    runtimeLog.debug(
            "Process Start Event Bean {0} [class={1}, path={2}] starts polling",
            getName(),
            this.eventBean.getClass().getName(),
            getRequestPath());
    // The stopwatch is stopped in finally, so calls that throw are still timed and counted.
    OperationExecutionCounter.StopWatch watch = polls.start();
    try
    {
      // execute that event bean's poll method
      this.eventBean.poll();
    }
    catch (Throwable th)
    {
      // Poll failures are counted and logged but never reach the job manager, so one failing poll
      // does not stop later ones.
      pollErrors.increase();
      runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] has thrown an exception in method poll()", th,
              getName(),
              this.eventBean.getClass().getName(),
              getRequestPath());
    }
    finally
    {
      watch.stop();
    }
  }

  /**
   * Logs the firing of the event bean.
   *
   * @param firingReason a user-specified string describing the firing reason
   * @param requestParameters the request parameters
   */
  void logFiring(String firingReason, Map<String, Object> requestParameters)
  {
    // Written at info level with the reason and request parameters, so each firing shows in the
    // EVENT log.
    runtimeLog.info("Process Start Event Bean {0} [class={1}, path={2}] fires [reason={3}, parameters={4}]",
            getName(),
            this.eventBean.getClass().getName(),
            getRequestPath(),
            firingReason,
            requestParameters);
  }

  /**
   * Logs an error that occurred during the firing of this event bean.
   *
   * @param exception the error thrown during firing
   */
  void logFiringError(Throwable exception)
  {
    runtimeLog.error("Process Start Event Bean {0} [class={1}, path={2}] fire has been failed", exception,
            getName(),
            this.eventBean.getClass().getName(),
            getRequestPath());
  }

  /**
   * Gets the path of the process that will be started when the event bean is
   * fired.
   *
   * @return Path of the process being executed when firing. Never <em>null</em>.
   */
  private String getRequestPath()
  {
    // A persistence failure yields an empty path, so building a log message never throws.
    try
    {
      return this.info.getRequestPath();
    }
    catch (PersistencyException ex)
    {
      return "";
    }
  }
  
  /**
   * Job to call poll method of process start event bean.
   */
  static class PollJob implements IJob
  {
    /**
     * The job keeps only the holder; each run goes back through pollInternal and its RUNNING
     * check.
     */
    private final ProcessStartEventBeanHolder eventBeanHolder;
    private static final String DESC_FORMAT = "Polls process event bean <{0}:{1}>";
    private static final String NAME = "ProcessEventBean poll job";

    public PollJob(ProcessStartEventBeanHolder eventBeanHolder)
    {
      this.eventBeanHolder = eventBeanHolder;
    }

    @Override
    public void execute()
    {
      this.eventBeanHolder.pollInternal();
    }

    public String getDescription()
    {
      // For example, a bean named Mail of class MailBean is described as "Polls process event bean
      // <Mail:MailBean>".
      return MessageFormat.format(DESC_FORMAT, this.eventBeanHolder.getName(), this.eventBeanHolder.getEventBean().getClass()
              .getSimpleName());
    }

    public String getName()
    {
      return NAME;
    }
  }

  /**
   * Every method is a no-op or returns "" or false; since isRunning is always false, starting a
   * holder that still has this bean logs "should be running but is not running", sets STOPPED and
   * throws.
   */
  private static class UnknownEventBean implements IProcessStartEventBean
  {

    @Override
    public void initialize(IProcessStartEventBeanRuntime eventRuntime, String configuration)
    {
      // NOP for unknown impl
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
      // NOP for unknown impl
    }

    @Override
    public void stop(IProgressMonitor monitor) throws ServiceException
    {
      // NOP for unknown impl
    }

    @Override
    public boolean isRunning()
    {
      return false;
    }

    @Override
    public void poll()
    {
      // NOP for unknown impl
    }

    @Override
    public boolean isMoreThanOneInstanceSupported()
    {
      return false;
    }
  }
}
