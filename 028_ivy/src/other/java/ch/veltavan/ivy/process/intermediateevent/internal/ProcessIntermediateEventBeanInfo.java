/*
 * Keeps the state and management view of one intermediate event bean: its configuration element,
 * engine, holder, runtime, timestamps, poll interval, lifecycle errors and a bounded firing
 * history, shown as MBean attributes. initialize() creates the holder and runtime, loads the bean
 * class, preferring the project class loader, and initializes the bean with the runtime and its
 * configuration. After each firing attempt the runtime calls logFiring or logFiringError; both
 * update the history and the last-firing timestamp and pass the entry on to the holder. Changes to
 * the poll interval go through updatePollJob, which asks the engine to reschedule only when the
 * holder's service state calls for it.
 */
package ch.veltavan.ivy.process.intermediateevent.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanFiring;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.util.Date;
import java.util.List;

import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

/**
 * The placeholders are filled from the engine's process model version and from getMBeanName, which
 * returns an already quoted value.
 */
@MBean(value = "ivy Engine:type=Process Intermediate Event Bean,application=#{engine.processModelVersion.application.name},"
        + "pm=#{engine.processModelVersion.processModel.name},pmv=#{engine.processModelVersion.versionNumber},"
        + "name=#{mBeanName}", description = "Provides information about a process intermediate event bean.")
class ProcessIntermediateEventBeanInfo implements IProcessIntermediateEventBeanInfo
{
  /**
   * 60000 ms, that is one minute between poll calls unless changed.
   */
  private static final long DEFAULT_POLL_TIME_INTERVAL = 60000;
  /**
   * Starts with a maximum size of 0, so logFiring and logFiringError record nothing until
   * setFiringHistorySize raises it.
   */
  private HistoryQueue<IProcessIntermediateEventBeanFiring> firingHistory = new HistoryQueue<>(0);
  private final IIntermediateEventElement configuration;
  private final ProcessIntermediateEventBeanEngine engine;
  private ProcessIntermediateEventBeanHolder processIntermediateEventBeanHolder;
  private ProcessIntermediateEventBeanRuntime runtime;
  private Date lastFiringTimestamp;
  private Date lastStartTimestamp;
  private long pollTimeInterval = DEFAULT_POLL_TIME_INTERVAL;
  /**
   * Returned by getProcessElementId until a first successful read; after that it holds the last id
   * read.
   */
  private String processElementId = "Unknown";
  private Throwable lastInitializationError;
  private ServiceException lastStartError;
  private ServiceException lastStopError;

  public ProcessIntermediateEventBeanInfo(ProcessIntermediateEventBeanEngine _engine, IIntermediateEventElement _configuration)
  {
    this.engine = _engine;
    this.configuration = _configuration;
  }

  @Override
  @MInclude(type = ProcessIntermediateEventBeanHolder.class)
  public IProcessIntermediateEventBeanHolder getEventBeanHolder()
  {
    return processIntermediateEventBeanHolder;
  }

  @Override
  @MInclude(type = ProcessIntermediateEventBeanRuntime.class)
  public IProcessIntermediateEventBeanRuntime getEventBeanRuntime()
  {
    return runtime;
  }

  @Override
  @MAttribute(description = "Last time the process intermediate event bean has been started.")
  public Date getLastStartTimestamp()
  {
    return lastStartTimestamp;
  }

  @Override
  @MAttribute(isWritable = true, description = "If the event bean is disable it will not be started (Persistent).")
  @Deprecated
  public boolean isEnabled()
  {
    return configuration.isIntermediateEventBeanEnabled();
  }

  @Override
  @Deprecated
  public void setEnabled(boolean enabled) throws ServiceException
  {
    configuration.setIntermediateEventBeanEnabled(enabled);
  }

  @Override
  @MAttribute(description = "Last time the start event bean has been fired.")
  public Date getLastFiringTimestamp()
  {
    return lastFiringTimestamp;
  }

  /**
   * Drops the last firing timestamp and all history entries, and stamps the current time as the
   * start time.
   */
  void cleanFirings()
  {
    lastFiringTimestamp = null;
    firingHistory.clear();
    lastStartTimestamp = new Date();
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return engine.getProcessModelVersion();
  }

  @MAttribute(isWritable = true, description = "Interval time in milli seconds in which the poll method is called. If 0 poll method will not be called.")
  long getPollTimeInterval()
  {
    return this.pollTimeInterval;
  }

  /**
   * Stores the value first, because updatePollJob reads the field rather than taking a parameter.
   */
  void setPollTimeInterval(long pollTimeInterval)
  {
    this.pollTimeInterval = pollTimeInterval;
    updatePollJob();
  }

  void updatePollJob()
  {
    ServiceState serviceState = getEventBeanHolder().getServiceState();
    // Example: interval 5000 while RUNNING or STARTING sends 5000 to the engine; interval 0 while
    // RUNNING sends 0, which turns polling off; interval 5000 while STOPPED sends nothing now.
    boolean doActivateOrUpdate = pollTimeInterval > 0 &&
            (ServiceState.RUNNING.equals(serviceState) || ServiceState.STARTING.equals(serviceState));
    boolean doDeactivate = pollTimeInterval <= 0 && !ServiceState.STOPPED.equals(serviceState);
    if (doDeactivate || doActivateOrUpdate)
    {
      engine.setPollTimeInterval(pollTimeInterval, this.processIntermediateEventBeanHolder);
    }
  }

  void cancelPollJob()
  {
    // -1 is non-positive, so the engine is asked to stop polling whatever the service state is.
    engine.setPollTimeInterval(-1, this.processIntermediateEventBeanHolder);
  }

  @SuppressWarnings("cast")
  void initialize() throws Throwable
  {
    // Holder and runtime are created before the class is loaded, so both getters return objects
    // even when loading fails below.
    this.processIntermediateEventBeanHolder = new ProcessIntermediateEventBeanHolder(this);
    this.runtime = new ProcessIntermediateEventBeanRuntime(this);
    try
    {
      String className = this.configuration.getIntermediateEventBeanClassName();
      IIvyProject project = this.engine.getIvyProject();
      Class<?> beanClass;
      if (project!=null)
      {
        // Loading through the project class loader lets the bean class come from the project's own
        // classes; without a project the default lookup is used.
        beanClass = Class.forName(className, true, project.getProjectClassLoader());
      }
      else
      {
        beanClass = Class.forName(className);
      }
      processIntermediateEventBeanHolder.instantiateBean(beanClass);
      processIntermediateEventBeanHolder.initialize(this.runtime, this.configuration.getIntermediateEventBeanConfiguration());
      // Cleared only after instantiation and bean initialization both succeed.
      lastInitializationError = null;
    }
    catch (ClassCastException ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
    catch (ClassNotFoundException ex)
    {
      lastInitializationError = ex;
      // An empty class name means no bean is configured. This is logged as a warning and
      // initialize returns normally without a bean instance, while the error stays recorded.
      if (StringUtils.isEmpty(this.configuration.getIntermediateEventBeanClassName()))
      {
        engine.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT).warn("Intermediate Event Bean " + this.configuration.getProcessElementId() + " has no event bean class assigned");
        return;
      }
      throw ex;
    }
    catch (NoSuchMethodException ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
    catch (SecurityException ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
    catch (InstantiationException ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
    catch (IllegalAccessException ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
    catch (Throwable ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the initialize(...) method of the process intermediate event bean. Null if no error happened.")
  public Throwable getLastInitializationError()
  {
    return lastInitializationError;
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the start(...) method of the process intermediate event bean. Null if no error happened.")
  public ServiceException getLastStartError()
  {
    return lastStartError;
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the stop(...) method of the process intermediate event bean. Null if no error happened.")
  public ServiceException getLastStopError()
  {
    return lastStopError;
  }

  void setLastStopError(ServiceException _lastStopError)
  {
    lastStopError = _lastStopError;
  }

  void setLastStartError(ServiceException _lastStartError)
  {
    this.lastStartError = _lastStartError;
  }

  public ProcessIntermediateEventBeanEngine getEngine()
  {
    return engine;
  }

  IWorkflowContext getWorkflowContext()
  {
    return WorkflowNavigationUtil.getWorkflowContext(engine.getProcessModelVersion().getApplication());
  }


  @Override
  public IIntermediateEventElement getIntermediateEventElement()
  {
    return this.configuration;
  }

  /**
   * @return Returns the maximal history size.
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
    // A size of 0 turns history recording off, as the checks in logFiring and logFiringError show.
    this.firingHistory.setMaxSize(historySize);
  }

  @Override
  @MAttribute(type = ProcessIntermediateEventBeanFiring.class, description = "Information about the last process intermediate event bean firings.")
  public List<IProcessIntermediateEventBeanFiring> getFiringHistory()
  {
    return this.firingHistory.getAll();
  }

  void logFiring(IIntermediateEvent intermediateEvent, IntermediateEventFiringResult result,
          String eventId, Object resultObject, String additionalInformation, Date firingTimestamp)
  {
    // Only the history entry depends on the size; the timestamp and the holder's log are updated
    // in every case.
    if (this.firingHistory.getMaxSize()>0)
    {
      // add entry to fireing history
      this.firingHistory.add(new ProcessIntermediateEventBeanFiring(intermediateEvent,
              result,
              eventId,
              resultObject,
              additionalInformation,
              firingTimestamp,
              null/* no exception */));
    }

    // set time stamp für last time successfull fired
    this.lastFiringTimestamp = firingTimestamp;

    processIntermediateEventBeanHolder.logFiring(eventId, resultObject, additionalInformation, result);
  }

  void logFiringError(String eventId, Object resultObject,
          String additionalInformation, Date firingTimestamp, Throwable error)
  {
    if (this.firingHistory.getMaxSize()>0)
    {
      // add entry to fireing history
      this.firingHistory.add(new ProcessIntermediateEventBeanFiring(null,
              null,
              eventId,
              resultObject,
              additionalInformation,
              firingTimestamp,
              error));
    }

    // set time stamp for last fireing
    this.lastFiringTimestamp = firingTimestamp;

    processIntermediateEventBeanHolder.logFiringError(eventId, resultObject, additionalInformation, error);
  }

  @SuppressWarnings("nls")
  String getProcessElementId()
  {
    // Refreshes the cached id on each call; if the element has been deleted, it returns the last
    // id read, or "Unknown" if none was ever read.
    try
    {
      String pid = this.configuration.getProcessElementId();
      this.processElementId = pid;
    }
    catch (PersistentObjectDeletedException ex)
    {
      // keep the last known process element id
    }
    return processElementId;
  }

  String getMBeanName()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(processIntermediateEventBeanHolder.getName());
    builder.append(" (");
    // Reads the id straight from the configuration, not through the cached getProcessElementId.
    builder.append(configuration.getProcessElementId());
    builder.append(")");

    // Quoting escapes characters that are special in an ObjectName value; for example, holder name
    // Bean and id 15A give the quoted value "Bean (15A)".
    return ObjectName.quote(builder.toString());
  }


}
