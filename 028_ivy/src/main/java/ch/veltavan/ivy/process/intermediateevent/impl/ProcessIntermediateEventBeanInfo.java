/*
 * Holds the JMX-visible state for one intermediate event process element: its configuration, the
 * holder and runtime built in initialize, and the last errors, timestamps and a bounded firing
 * history. holder and runtime stay null until initialize() runs, so the accessors that delegate to
 * them need initialize first. The holder writes start, stop and poll errors back here and clears
 * the firings on each successful start. Firing records go into the history and update the last
 * firing timestamp, and the log line is delegated to the holder.
 */
package ch.veltavan.ivy.process.intermediateevent.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.process.beans.impl.ConfigEntry;
import ch.veltavan.ivy.process.beans.impl.EventBeanInfo;
import ch.veltavan.ivy.process.extension.ReadOnlyConfig;
import ch.veltavan.ivy.process.extension.impl.Lts10Config;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanFiring;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanInfo;
import ch.veltavan.ivy.process.intermediateevent.IntermediateEventFiringResult;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowContext;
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

@MBean(value = "ivy Engine:type=Process Intermediate Event Bean,application=#{engine.processModelVersion.application.name},pm=#{engine.processModelVersion.processModel.name},pmv=#{engine.processModelVersion.versionNumber},name=#{mBeanName}", 
description = "Provides information about a process intermediate event bean.")
class ProcessIntermediateEventBeanInfo implements IProcessIntermediateEventBeanInfo, EventBeanInfo
{  
  /**
   * Starts with a maximum size of 0, so no firings are kept until setFiringHistorySize raises the
   * limit.
   */
  private final HistoryQueue<IProcessIntermediateEventBeanFiring> firingHistory = new HistoryQueue<>(0);

  private final IIntermediateEventElement configuration;
  private final ProcessIntermediateEventBeanEngine engine;
  private ProcessIntermediateEventBeanHolder holder;
  private ProcessIntermediateEventBeanRuntime runtime;
  private Date lastFiringTimestamp;
  private Date lastStartTimestamp;
  /**
   * Caches the last id that was read successfully; it stays "Unknown" until getProcessElementId
   * first succeeds, and it is kept if the element is later deleted.
   */
  private String processElementId = "Unknown";
  private Throwable lastInitializationError;
  private ServiceException lastStartError;
  private ServiceException lastStopError;
  private Throwable lastPollError;
  
  public ProcessIntermediateEventBeanInfo(ProcessIntermediateEventBeanEngine _engine,
          IIntermediateEventElement _configuration)
  {
    engine = _engine;
    configuration = _configuration;
  }

  @Override
  @MInclude(type=ProcessIntermediateEventBeanHolder.class)
  public ProcessIntermediateEventBeanHolder getEventBeanHolder()
  {
    return holder;
  }

  @Override
  @MInclude
  public ProcessIntermediateEventBeanRuntime getEventBeanRuntime()
  {
    return runtime;
  }

  @Override
  @MAttribute(description = "Last time the process intermediate event bean has been started.")
  public Date getLastStartTimestamp()
  {
    return lastStartTimestamp;
  }

  @MAttribute(description = "The intermediate event bean class name")
  public String getBeanClass()
  {
    return configuration.getIntermediateEventBeanClassName();
  }

  @MAttribute(description = "The intermediate event bean configuration")
  public List<ConfigEntry> getBeanConfiguration()
  {
    return ConfigEntry.entriesOf(configuration.getConfiguration());
  }
  
  @MAttribute(description = "The name configured on the intermediate event process element.")
  public String getProcessElementName()
  {
    return configuration.getName();
  }

  @MAttribute(description = "The description configured on the intermediate event process element.")
  public String getProcessElementDescription()
  {
    return configuration.getDescription();
  }
  
  @Override
  @MAttribute(description = "Last time the start event bean has been fired.")
  public Date getLastFiringTimestamp()
  {
    return lastFiringTimestamp;
  }
  
  /**
   * Called by the holder after a successful start: the previous firings are dropped and the start
   * time is set to now.
   */
  void cleanFirings()
  {
    lastFiringTimestamp = null;
    firingHistory.clear();
    lastStartTimestamp = new Date();
  }
  
  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return engine.getProcessModelVersion();
  }
  
  /**
   * The holder and runtime are created first, so they exist even when loading fails. Then the
   * class is loaded, the bean instantiated, and the same configuration map is passed once as a
   * ReadOnlyConfig and once in the legacy string format. Any failure is stored as
   * lastInitializationError, and a later success clears it.
   */
  void initialize() throws Throwable
  {
    holder = new ProcessIntermediateEventBeanHolder(this);
    runtime = new ProcessIntermediateEventBeanRuntime(this);
    try
    {
      String className = configuration.getIntermediateEventBeanClassName();
      Class<?> beanClass = loadClass(className, getProcessModelVersion());
      holder.instantiateBean(beanClass);
      Map<String, String> configs = configuration.getConfiguration();
      holder.initialize(runtime, new ReadOnlyConfig(configs));
      @SuppressWarnings("deprecation")
      var legacyConfig = Lts10Config.toLegacyFormat(configs);
      holder.initialize(runtime, legacyConfig);
      lastInitializationError = null;
    }
    catch(ClassNotFoundException ex) // NOSONAR
    {
      lastInitializationError = ex;
      if (!StringUtils.isEmpty(configuration.getIntermediateEventBeanClassName()))
      {
        throw ex;
      }
      engine.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.EVENT)
              .warn("Intermediate Event Bean "+configuration.getProcessElementId()+" has no event bean class assigned");
    }
    catch(Throwable th)
    {
      lastInitializationError = th;
      throw th;
    }    
  }
  
  private Class<?> loadClass(String className, IProcessModelVersion pmv) throws ClassNotFoundException
  {
    // With a process model version, the project's class loader is used and the class is
    // initialized. Without one, Class.forName falls back to the loader of this class.
    if (pmv != null)
    {
      return Class.forName(className, true, IJavaConfiguration.of(pmv.project()).getClassLoader());
    }
    return Class.forName(className);
  }
  
  @Override
  @MAttribute(description = "Error that occured during the call to the initialize(...) method of the process intermediate event bean. Null if no error happened.")
  public Throwable getLastInitializationError()
  {
    return lastInitializationError;
  }
  
  @MAttribute(description = "Error that occured during the last call to the poll() method of the process intermediate event bean. Null if no error happend.")
  public Throwable getLastPollError()
  {
    return lastPollError;
  }
  
  void setLastPollError(Throwable lastPollError)
  {
    this.lastPollError = lastPollError;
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
    this.lastStopError = _lastStopError;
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
    return IWorkflowContext.of(engine.getProcessModelVersion().getApplication().getSecurityContext());
  }
  
  @Override
  public IIntermediateEventElement getIntermediateEventElement()
  {
    return configuration;
  }
  
  @Override
  @MAttribute(description = "Max amount of history firings returned by firingHistory", isWritable = true)
  public int getFiringHistorySize()
  {
    return firingHistory.getMaxSize();
  }
  
  @Override
  public void setFiringHistorySize(int historySize)
  {
    firingHistory.setMaxSize(historySize);
  }
  
  @Override
  @MAttribute(type = ProcessIntermediateEventBeanFiring.class,
          description = "Information about the last process intermediate event bean firings.")
  public List<IProcessIntermediateEventBeanFiring> getFiringHistory()
  {
    return firingHistory.getAll();
  }

  void logFiring(IIntermediateEvent intermediateEvent, IntermediateEventFiringResult result, String eventId,
          Object resultObject, String additionalInformation, Date firingTimestamp)
  {
    // With a history size of 0, nothing is recorded, but the last firing timestamp and the log
    // line are still updated.
    if (firingHistory.getMaxSize() > 0)
    {
      firingHistory.add(new ProcessIntermediateEventBeanFiring(intermediateEvent, result, eventId, resultObject, additionalInformation, firingTimestamp, null));
    }
    lastFiringTimestamp = firingTimestamp;
    holder.logFiring(eventId, resultObject, additionalInformation, result);
  }

  void logFiringError(String eventId, Object resultObject, String additionalInformation, Date firingTimestamp, Throwable error)
  {
    if (firingHistory.getMaxSize() > 0)
    {
      // Failed firings are stored with no intermediate event and no result, only the error.
      firingHistory.add(new ProcessIntermediateEventBeanFiring(null, null, eventId, resultObject, additionalInformation, firingTimestamp, error));
    }
    lastFiringTimestamp = firingTimestamp;
    holder.logFiringError(eventId, resultObject, additionalInformation, error);
  }
  
  String getProcessElementId()
  {
    try
    {
      // Re-reads the id on every call to refresh the cache. If the element has been deleted, the
      // previously cached id (or "Unknown") is returned.
      String pid = configuration.getProcessElementId();
      processElementId = pid;
    }
    catch (PersistentObjectDeletedException ex)
    {
      // dont overwrite already referenced id
    }
    return processElementId;
  }
  
  String getMBeanName()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(holder.getName());
    builder.append(" (");
    builder.append(configuration.getProcessElementId());
    builder.append(")");
    return ObjectName.quote(builder.toString());
  }

  @Override
  public String getBeanDescriptor()
  {
    return holder.getBeanDescriptor();
  }

  @Override
  public Logger getRuntimeLog()
  {
    // Delegates to the runtime, so it needs initialize() to have run first.
    return runtime.getRuntimeLogLogger();
  }
}
