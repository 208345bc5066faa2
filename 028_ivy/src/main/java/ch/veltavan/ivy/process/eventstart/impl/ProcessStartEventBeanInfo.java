/*
 * Per-start-event record that ties a start event process element to its bean holder and runtime,
 * and exposes both as a JMX MBean. initialize creates the runtime and holder and loads the
 * configured bean class through the project's class loader. It then has the holder instantiate the
 * bean and pass it its configuration twice: first as a read-only map, then in the legacy string
 * format. The holder reports back through setLastStartError, setLastStopError, setLastPollError
 * and cleanFirings. The runtime is expected to use addFiring and logFiring. The record also keeps
 * the statistics and the bounded firing history that the MBean attributes show.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.process.beans.impl.ConfigEntry;
import ch.veltavan.ivy.process.beans.impl.EventBeanInfo;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanFiring;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanInfo;
import ch.veltavan.ivy.process.extension.ReadOnlyConfig;
import ch.veltavan.ivy.process.extension.impl.Lts10Config;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;

@MBean(value = "ivy Engine:type=Process Start Event Bean,application=#{engine.processModelVersion.application.name},pm=#{engine.processModelVersion.processModel.name},pmv=#{engine.processModelVersion.versionNumber},name=#{mBeanName}",
          description = "Provide information about a process start event bean.")
class ProcessStartEventBeanInfo implements IProcessStartEventBeanInfo, EventBeanInfo
{
  /**
   * Both this field and runtime stay null until initialize runs; the logging and descriptor
   * methods dereference them.
   */
  private ProcessStartEventBeanHolder holder;
  @MInclude
  private ProcessStartEventBeanRuntime runtime;
  private long totalFiringTime;
  private long firingCount;
  private Date lastStartTimestamp;
  /**
   * Starts with room for 100 entries; getFiringHistorySize and setFiringHistorySize change that
   * limit.
   */
  private final HistoryQueue<IProcessStartEventBeanFiring> firingHistory = new HistoryQueue<>(100);
  private final ProcessStartEventBeanEngine engine;
  private final IStartEventElement configuration;
  private Throwable lastInitializationError;
  private ServiceException lastStartError;
  private ServiceException lastStopError;
  private Throwable lastPollError;

  /**
   * May be "Unknown" in case the process model is removed.
   */
  private String requestPath = "Unknown";

  public ProcessStartEventBeanInfo(ProcessStartEventBeanEngine engine, IStartEventElement configuration)
  {
    this.engine = engine;
    this.configuration = configuration;
  }

  /**
   * Integer division truncates: a total of 6,500,000 over 3 firings gives 2,166,666, then 2,166.
   * With no firings it returns 0 instead of dividing by zero.
   */
  @Override
  public long getAverageFiringTimeInMicroSeconds()
  {
    if (firingCount == 0)
    {
      return 0;
    }
    return totalFiringTime / firingCount / 1000l;
  }

  @Override
  @MInclude
  public ProcessStartEventBeanHolder getEventBeanHolder()
  {
    return holder;
  }

  @Override
  public ProcessStartEventBeanRuntime getEventBeanRuntime()
  {
    return runtime;
  }

  @Override
  public long getFiringCount()
  {
    return firingCount;
  }

  @MAttribute(description = "Max amount of history firings returned by firingHistory", isWritable = true)
  @Override
  public int getFiringHistorySize()
  {
    return firingHistory.getMaxSize();
  }

  @Override
  public void setFiringHistorySize(int historySize)
  {
    firingHistory.setMaxSize(historySize);
  }

  @MAttribute(description = "Information about the last process start event bean firings.", type = ProcessStartEventBeanFiring.class)
  @Override
  public List<IProcessStartEventBeanFiring> getFiringHistory()
  {
    return firingHistory.getAll();
  }

  @MAttribute(description = "Last time the start event bean has been started.")
  @Override
  public Date getLastStartTimestamp()
  {
    return lastStartTimestamp;
  }

  @MAttribute(description = "The name configured on the start event process element.")
  public String getProcessElementName()
  {
    return configuration.getName();
  }

  @MAttribute(description = "The description configured on the start event process element.")
  public String getProcessElementDescription()
  {
    return configuration.getDescription();
  }

  @MAttribute(description = "The start event bean class name")
  public String getBeanClass()
  {
    return configuration.getEventBeanClassName();
  }

  @MAttribute(description = "The start event bean configuration")
  public List<ConfigEntry> getBeanConfiguration()
  {
    return ConfigEntry.entriesOf(configuration.getConfiguration());
  }

  /**
   * Takes the last element of the history list as the newest firing; with an empty history it
   * returns null.
   */
  @Override
  @MAttribute(description = "The last time the start process start event bean has fired.")
  public Date getLastFiringTimestamp()
  {
    List<IProcessStartEventBeanFiring> firings = getFiringHistory();
    if (firings.size() >= 1)
    {
      IProcessStartEventBeanFiring firing = firings.get(firings.size() - 1);
      return firing.getFiringTimestamp();
    }
    return null;
  }

  public ProcessStartEventBeanEngine getEngine()
  {
    return engine;
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return engine.getProcessModelVersion();
  }

  /**
   * Caches each path it reads. If the persistent element has been deleted, the last path read is
   * returned, or "Unknown" if none was ever read.
   */
  @Override
  @MAttribute(description = "Path of process that the process start event bean starts if it fires.")
  public String getRequestPath()
  {
    try
    {
      String pathInContext = configuration.getRequestPath();
      this.requestPath = pathInContext; // do not override with "Unknown" when pmv is removed
    }
    catch (PersistentObjectDeletedException e)
    { // do no change the paths
    }
    return requestPath;
  }

  /**
   * The runtime is created before the holder so that it can be passed to the bean's initialize
   * calls. A successful run clears the last initialization error, and every failure is stored
   * before being rethrown.
   */
  @SuppressWarnings("deprecation")
  void initialize() throws Throwable
  {
    runtime = new ProcessStartEventBeanRuntime(this);
    holder = new ProcessStartEventBeanHolder(this);
    try
    {
      String className = configuration.getEventBeanClassName();
      Class<?> beanClass = loadClass(className, getProcessModelVersion());
      holder.instantiateBean(beanClass);
      Map<String, String> configs = configuration.getConfiguration();
      holder.initialize(runtime, new ReadOnlyConfig(configs));
      // The same bean is initialized a second time with the configuration converted to the legacy
      // string format, so beans written against either overload receive it.
      holder.initialize(runtime, Lts10Config.toLegacyFormat(configs));
      lastInitializationError = null;
    }
    catch (ClassNotFoundException ex)
    {
      lastInitializationError = ex;
      // A missing class is an error only when a class name is configured; without one, only a
      // warning naming the element is logged and no exception is thrown.
      if (!StringUtils.isEmpty(configuration.getEventBeanClassName()))
      {
        throw ex;
      }
      else
      {
        // fresh created start event has no bean class assigned by default
        engine.getProcessModelVersion()
                .getRuntimeLog(RuntimeLogCategory.EVENT)
                .warn("Start Event Bean " + configuration.getProcessElementId() + " has no event bean class assigned");
      }
    }
    catch (Throwable ex)
    {
      lastInitializationError = ex;
      throw ex;
    }
  }

  /**
   * With a process model version, the class is loaded and initialized through its project's Java
   * class loader; otherwise the default Class.forName lookup is used.
   */
  private Class<?> loadClass(String className, IProcessModelVersion pmv) throws ClassNotFoundException
  {
    if (pmv != null)
    {
      return Class.forName(className, true, IJavaConfiguration.of(pmv.project()).getClassLoader());
    }
    else
    {
      return Class.forName(className);
    }
  }

  @MAttribute(description = "Error that occured during the call to the initialize(...) method of the process start event bean. Null if no error happened.")
  @Override
  public Throwable getLastInitializationError()
  {
    return lastInitializationError;
  }

  @MAttribute(description = "Error that occured during the last call to the start(...) method of the process start event bean. Null if no error happened.")
  @Override
  public ServiceException getLastStartError()
  {
    return lastStartError;
  }

  @MAttribute(description = "Error that occured during the last call to the stop(...) method of the process start event bean. Null if no error happend.")
  @Override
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
    lastStartError = _lastStartError;
  }

  @MAttribute(description = "Error that occured during the last call to the poll() method of the process start event bean. Null if no error happend.")
  @Override
  public Throwable getLastPollError()
  {
    return lastPollError;
  }

  void setLastPollError(Throwable lastPollError)
  {
    this.lastPollError = lastPollError;
  }

  IProcessStart getProcessStart()
  {
    return this.configuration;
  }

  /**
   * Called by the holder on each start, so counts, history and average firing time cover only the
   * current run, and lastStartTimestamp marks its beginning.
   */
  void cleanFirings()
  {
    firingHistory.clear();
    firingCount = 0;
    lastStartTimestamp = new Date();
    totalFiringTime = 0;
  }

  /**
   * Updates the history, the count and the total time together, so the average stays consistent
   * with the count.
   */
  void addFiring(String firingReason, Date firingTimestamp, long firingTime, Throwable error, ITask startedTask)
  {
    firingHistory.add(new ProcessStartEventBeanFiring(firingReason, firingTimestamp, firingTime, error, startedTask));
    firingCount++;
    totalFiringTime += firingTime;
  }

  void logFiring(String firingReason, Map<String,Object> requestParameters)
  {
    holder.logFiring(firingReason, requestParameters);
  }

  public void logFiringError(Throwable ex)
  {
    holder.logFiringError(ex);
  }

  /**
   * Quoted with ObjectName.quote so that characters such as commas, colons or equals signs in the
   * name or path cannot break the MBean object name. For example, bean "Mail" with path
   * "/p/start.ivp" becomes the quoted string "Mail (/p/start.ivp)". It reads the path from the
   * element directly, not from the cached value.
   */
  String getMBeanName()
  {
    StringBuilder builder = new StringBuilder()
            .append(holder.getName())
            .append(" (").append(configuration.getRequestPath()).append(")");
    return ObjectName.quote(builder.toString());
  }

  @Override
  public String getBeanDescriptor()
  {
    return holder.getBeanDescriptor();
  }

  @Override
  public ch.veltavan.log.Logger getRuntimeLog()
  {
    return runtime.getRuntimeLogLogger();
  }
}
