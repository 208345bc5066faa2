package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanFiring;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanHolder;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanInfo;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanRuntime;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

/**
 * Information about a process start event bean holder and therefore about an IStartEventElement.
 * 
 */
@MBean(value = "ivy Engine:type=Process Start Event Bean,application=#{engine.processModelVersion.application.name},pm=#{engine.processModelVersion.processModel.name},pmv=#{engine.processModelVersion.versionNumber},name=#{mBeanName}", description = "Provide information about a process start event bean.")
class ProcessStartEventBeanInfo implements IProcessStartEventBeanInfo
{
  /**
   * Default poll time interval (in milli seconds) is about 1 min.
   */
  private static final long DEFAULT_POLL_TIME_INTERVAL = (60 * 1000);

  /**
   * Total time (in nano seconds) for the last firings.
   */
  private long totalFiringTime;

  /**
   * Number of times that the process start event bean fired.
   */
  private long firingCount;

  /**
   * The process start event bean.
   */
  private ProcessStartEventBeanHolder processStartEventBeanHolder;

  /**
   * The process start event bean runtime.
   */
  @MInclude private ProcessStartEventBeanRuntime runtime;

  /**
   * Time stamp of the last cleanFirings call, which counts as "start" of the bean.
   */
  private Date lastStartTimestamp;

  /**
   * A history queue of event firings.
   */
  private HistoryQueue<IProcessStartEventBeanFiring> firingHistory = new HistoryQueue<>(100);

  private ProcessStartEventBeanEngine engine;

  private IStartEventElement configuration;

  /**
   * Last error during initialization of the event bean (e.g. the bean class was not found).
   */
  private Throwable lastInitializationError;

  /**
   * Last error occured at the call to the start(...) method of the process start event bean.
   */
  private ServiceException lastStartError;

  /**
   * Last error occured at the call to the stop(...) method of the process start event bean.
   */
  private ServiceException lastStopError;

  /**
   * Milliseconds. A value above 0 enables polling, and 0 or less disables it. The default is 60 *
   * 1000 = 60000 ms, one minute.
   */
  private long pollTimeInterval = DEFAULT_POLL_TIME_INTERVAL;

  /**
   * The request path of the process start event bean.
   * Keeps the last known value if the configuration can no longer be read.
   *
   * Defaults to "Unknown".
   */
  private String requestPath = "Unknown";

  public ProcessStartEventBeanInfo(ProcessStartEventBeanEngine _engine, IStartEventElement _configuration)
  {
    this.engine = _engine;
    this.configuration = _configuration;
  }

  @Override
  public long getAverageFiringTimeInMicroSeconds()
  {
    if (this.firingCount == 0)
    {
      return 0;
    }
    // totalFiringTime is in nanoseconds, and dividing by 1000 gives microseconds, truncated.
    // Example: 3 firings totalling 4,500,000 ns give 1,500,000 / 1000 = 1500. A count of 0 returns
    // 0 above instead of dividing by zero.
    return this.totalFiringTime / this.firingCount / (1000);
  }

  /**
   * {@inheritDoc}
   */
  @MInclude(type=ProcessStartEventBeanHolder.class)
  @Override
  public IProcessStartEventBeanHolder getEventBeanHolder()
  {
    return this.processStartEventBeanHolder;
  }

  @Override
  public IProcessStartEventBeanRuntime getEventBeanRuntime()
  {
    return this.runtime;
  }

  @Override
  public long getFiringCount()
  {
    return this.firingCount;
  }

  /**
   * {@inheritDoc}
   * @see HistoryQueue#getMaxSize()
   */
  @Override
  @MAttribute(description = "Max amount of history firings returned by firingHistory", isWritable = true)
  public int getFiringHistorySize()
  {
    return this.firingHistory.getMaxSize();
  }

  @Override
  public void setFiringHistorySize(int historySize)
  {
    this.firingHistory.setMaxSize(historySize);
  }

  @Override
  @MAttribute(type=ProcessStartEventBeanFiring.class, description = "Information about the last process start event bean firings.")
  public List<IProcessStartEventBeanFiring> getFiringHistory()
  {
    return this.firingHistory.getAll();
  }

  /**
   * {@inheritDoc}
   * @see #getFiringHistory()
   */
  @Override
  @Deprecated
  public List<IProcessStartEventBeanFiring> getLastEventBeanFirings()
  {
    return getFiringHistory();
  }

  @Override
  @MAttribute(description="Last time the start event bean has been started.")
  public Date getLastStartTimestamp()
  {
    return this.lastStartTimestamp;
  }

  
  /**
   * Get information whether the process start event bean is enabled.
   * Use process start event attributes to also set the state persistently.
   * 
   * @return whether the process start event bean is enabled.
   */
  @Override
  @Deprecated
  @MAttribute(isWritable = true, description = "If the process start event bean is disable it will not be started (Not persistent).")
  public boolean isEnabled()
  {
    return this.configuration.isEventBeanEnabled();
  }

  /**
   * Sets whether the process start event bean is enabled (will be started).
   * Use process start event attributes to persistently set the state.
   * 
   * @throws ServiceException If the event bean could not be stopped when it shall be disabled.
   */
  @Deprecated
  @Override
  public void setEnabled(boolean enabled) throws ServiceException
  {
    // The bean is stopped before the flag is written. If stop throws, the persisted flag stays
    // unchanged.
    if (!enabled)
    {
      // STOP EventBean
      if (processStartEventBeanHolder.getServiceState() != ServiceState.STOPPED)
      {
        processStartEventBeanHolder.stop(null);
      }
    }
    this.configuration.setEventBeanEnabled(enabled);
  }

  /**
   * @return the last firing timestamp, or <em>null</em> if not yet fired.
   */
  @Override
  @MAttribute(description = "The last time the start process start event bean has fired.")
  public Date getLastFiringTimestamp()
  {
    // The entry at the end of the history is taken as the latest firing. An empty history gives
    // null.
    List<IProcessStartEventBeanFiring> firings = getFiringHistory();
    if (firings.size() >= 1)
    {
      IProcessStartEventBeanFiring firing = firings.get(firings.size() - 1);
      return firing.getFiringTimestamp();
    }
    return null;
  }

  /**
   * Called by the holder on every successful start, so counters and history cover only the current
   * run.
   */
  void cleanFirings()
  {
    this.firingHistory.clear();
    this.firingCount = 0;
    this.lastStartTimestamp = new Date();
    this.totalFiringTime = 0;
  }

  void addFiring(String firingReason, Date firingTimestamp, long firingTime, Throwable error, ITask startedTask)
  {
    this.firingHistory.add(new ProcessStartEventBeanFiring(firingReason, firingTimestamp, firingTime, error, startedTask));
    this.firingCount++;
    // Must use the same unit as totalFiringTime, which is nanoseconds, or the average is wrong.
    this.totalFiringTime += firingTime;
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return this.engine.getProcessModelVersion();
  }
  
  void setPollTimeInterval(long pollTimeInterval)
  {
    this.pollTimeInterval = pollTimeInterval;
    // Applied at once, but only when updatePollJob's conditions hold. Otherwise the new value
    // takes effect at the next start.
    updatePollJob();
  }

  /**
   * Gets time interval used for regular calls to the poll method of the process start event bean.
   * 
   * @see #setPollTimeInterval(long)
   * @return poll time interval in milli seconds.
   */
  @MAttribute(isWritable = true, description = "Interval time in milli seconds in which the poll method is called. If 0 poll method will not be called.")
  long getPollTimeInterval()
  {
    return this.pollTimeInterval;
  }

  @MAttribute(description = "Path of process that the process start event bean starts if it fires.")
  @Override
  public String getRequestPath()
  {
    try
    {
      String path = this.configuration.getRequestPath();
      // Caches the last readable path. A deleted configuration then still reports it, or "Unknown"
      // if it was never read.
      this.requestPath = path;
    }
    catch (PersistentObjectDeletedException ex)
    {
      // could not determine request path, attribute keep the old configuration value
    }
    return this.requestPath;
  }

  void initialize() throws Throwable
  {
    // Runtime and holder are created before loading the class, so getEventBeanHolder is non-null
    // even when loading fails. The holder then keeps its placeholder bean.
    this.runtime = new ProcessStartEventBeanRuntime(this);
    this.processStartEventBeanHolder = new ProcessStartEventBeanHolder(this);
    try
    {
      final String className = this.configuration.getEventBeanClassName();
      IIvyProject project = this.engine.getIvyProject();
      Class<?> beanClass;
      if (project != null)
      {
        // Loads and initializes the class with the project class loader. Without a project, the
        // loader of this class is used.
        beanClass = Class.forName(className, true, project.getProjectClassLoader());
      }
      else
      {
        beanClass = Class.forName(className);
      }
      this.processStartEventBeanHolder.instantiateBean(beanClass);
      processStartEventBeanHolder.initialize(this.runtime, this.configuration.getEventBeanConfiguration());
      // Cleared only when both steps return. The holder's initialize logs bean failures itself
      // instead of throwing them here.
      this.lastInitializationError = null;
    }
    catch (ClassCastException ex)
    {
      this.lastInitializationError = ex;
      throw ex;
    }
    catch (ClassNotFoundException ex)
    {
      this.lastInitializationError = ex;
      // A missing class is tolerated only when no class name is configured (null or empty). Then a
      // warning is written and the placeholder bean remains, but the error is still recorded.
      if (!StringUtils.isEmpty(this.configuration.getEventBeanClassName()))
      {
        throw ex;
      }
      this.engine.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT).warn("Start Event Bean "
              + this.configuration.getProcessElementId() + " has no event bean class assigned");
    }
    catch (Throwable ex)
    {
      this.lastInitializationError = ex;
      throw ex;
    }
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the initialize(...) method of the process start event bean. Null if no error happened.")
  public Throwable getLastInitializationError()
  {
    return this.lastInitializationError;
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  @MAttribute(description = "Error that occured during the last call to the start(...) method of the process start event bean. Null if no error happened.")
  public ServiceException getLastStartError()
  {
    return this.lastStartError;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MAttribute(description = "Error that occured during the last call to the stop(...) method of the process start event bean. Null if no error happend.")
  public ServiceException getLastStopError()
  {
    return this.lastStopError;
  }

  void setLastStopError(ServiceException _lastStopError)
  {
    this.lastStopError = _lastStopError;
  }

  void setLastStartError(ServiceException _lastStartError)
  {
    this.lastStartError = _lastStartError;
  }

  public ProcessStartEventBeanEngine getEngine()
  {
    return this.engine;
  }
  
  IProcessStart getProcessStart()
  {
    return this.configuration;
  }

  void logFiring(String firingReason, Map<String, Object> requestParameters)
  {
    processStartEventBeanHolder.logFiring(firingReason, requestParameters);
  }

  public void logFiringError(Throwable ex)
  {
    processStartEventBeanHolder.logFiringError(ex);
  }

  /**
   * Updates the poll job for the process start event bean. Activates or updates the poll job if the poll
   * interval time is strictly greater than 0 and the bean is running or starting. Deactivates it if the
   * poll interval time is 0 or less and the bean is not stopped.
   * <strong>Should be called whenever the poll interval time is changed and/or when the bean changes its
   * state. Requires the process start event bean holder to work correctly.</strong>
   * @see #getEventBeanHolder()
   */
  void updatePollJob()
  {
    ServiceState serviceState = getEventBeanHolder().getServiceState();
    // Activation needs a positive interval and a RUNNING or STARTING bean.
    boolean doActivateOrUpdate = pollTimeInterval > 0
      && (ServiceState.RUNNING.equals(serviceState) || ServiceState.STARTING.equals(serviceState));
    
    // Deactivation needs an interval of 0 or less and a bean that is not STOPPED. In any other
    // case the engine is left as it is.
    boolean doDeactivate = pollTimeInterval <= 0 && !ServiceState.STOPPED.equals(serviceState);

    if (doDeactivate || doActivateOrUpdate)
    {
      this.engine.setPollTimeInterval(pollTimeInterval, this.processStartEventBeanHolder);
    }
  }

  void cancelPollJob()
  {
    // a negative interval deactivates polling
    this.engine.setPollTimeInterval(-1L, this.processStartEventBeanHolder);
  }

  String getMBeanName()
  {
    StringBuilder builder = new StringBuilder().append(processStartEventBeanHolder.getName()).append(" (")
            .append(this.configuration.getRequestPath()).append(")");
    // Quoted so that characters such as ',', '=' or ':' in the name or path do not break the MBean
    // object name built from mBeanName.
    return ObjectName.quote(builder.toString());
  }
}
