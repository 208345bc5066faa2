/*
 * JMX-exposed record of one web service process. It holds the configuration, the engine, the
 * holder and runtime built by initialize(), and timestamps, last errors and a bounded call
 * history. initialize() must run before the holder or runtime is used. It creates the runtime
 * first because the implementation class is instantiated by reflection with that runtime as its
 * constructor argument; then it creates the holder, which builds the endpoints. The holder records
 * start and stop errors and resets the history through package-private setters. The runtime adds
 * history entries and sends call logging back through the holder.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.webservice.process.restricted.AbstractWebServiceProcess;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanCall;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanHolder;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanInfo;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanRuntime;
import ch.veltavan.ivy.workflow.IWebServiceProcess;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.util.collections.HistoryQueue;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MInclude;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Map;

@MBean(value = "ivy Engine:type=Web Service Process,application=#{engine.processModelVersion.application.name},pm=#{engine.processModelVersion.processModel.name},pmv=#{engine.processModelVersion.versionNumber},name=#{name}",
description = "Provides information about a Web Service Process.")
class WebServiceProcessBeanInfo implements IWebServiceProcessBeanInfo
{
  /**
   * Starts with a maximum size of 0, so no calls are kept until setCallHistorySize raises the
   * limit; lastCallTimestamp is updated either way.
   */
  private final HistoryQueue<IWebServiceProcessBeanCall> callHistory = new HistoryQueue<IWebServiceProcessBeanCall>(0);
  private final WebServiceProcessBeanEngine engine;
  private final IWebServiceProcess webServiceProcess;
  /**
   * Both stay null until initialize() has run.
   */
  private WebServiceProcessBeanHolder webServiceProcessBeanHolder;
  private WebServiceProcessBeanRuntime runtime;
  private Date lastStartTimestamp;
  private Date lastCallTimestamp;
  private Throwable lastInitializationError;
  private ServiceException lastStartError;
  private ServiceException lastStopError;
  /**
   * Fallback text, replaced by getName() each time the configuration can supply a name.
   */
  private String name = "Unknown";

  public WebServiceProcessBeanInfo(WebServiceProcessBeanEngine engine, IWebServiceProcess configuration)
  {
    this.engine = engine;
    this.webServiceProcess = configuration;
  }

  @Override
  @MInclude(type = WebServiceProcessBeanHolder.class)
  public IWebServiceProcessBeanHolder getBeanHolder()
  {
    return webServiceProcessBeanHolder;
  }

  @Override
  @MInclude(type = WebServiceProcessBeanRuntime.class)
  public IWebServiceProcessBeanRuntime getBeanRuntime()
  {
    return runtime;
  }

  /**
   * @return Date the date when the web service process has been started the last time
   */
  @Override
  public Date getLastStartTimestamp()
  {
    return lastStartTimestamp;
  }

  /**
   * @return Date the date when the web service has been
   * called the last time
   */
  @Override
  @MAttribute(description = "Last time the web service process has been called.")
  public Date getLastCallTimestamp()
  {
    return lastCallTimestamp;
  }

  /**
   * Called by the holder after each successful start, so history and last call time describe only
   * the current run and the start time is now.
   */
  void cleanCallHistory()
  {
    callHistory.clear();
    lastCallTimestamp = null;
    lastStartTimestamp = new Date();
  }

  IProcessModelVersion getProcessModelVersion()
  {
    return engine.getProcessModelVersion();
  }

  /**
   * Initializes a new web service process bean.
   */
  void initialize() throws Throwable
  {
    try
    {
      // The runtime must exist before the implementation is created, because its constructor
      // receives this runtime.
      this.runtime = new WebServiceProcessBeanRuntime(this);
      this.webServiceProcessBeanHolder = new WebServiceProcessBeanHolder(this, createWebServiceImplementation());
      // Success clears an earlier initialization error; a failure is stored and rethrown, and
      // fields assigned before the failure keep their new values.
      lastInitializationError = null;
    }
    catch (Throwable th)
    {
      lastInitializationError = th;
      throw th;
    }
  }

  private AbstractWebServiceProcess createWebServiceImplementation() throws Exception
  {
    // Loads and initializes the configured class through the project class loader. The class needs
    // a public constructor that takes an IWebServiceProcessBeanRuntime, otherwise reflection fails
    // and initialize() records the exception.
    Class<AbstractWebServiceProcess> implementationClass = (Class<AbstractWebServiceProcess>) Class.
            forName(webServiceProcess.getWebServiceImplementationClassName(), true, engine.getIvyProjectClassLoader());
    Constructor<AbstractWebServiceProcess> constructor = implementationClass.
            getConstructor(IWebServiceProcessBeanRuntime.class);
    return constructor.newInstance(runtime);
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the initialize(...) method of the web service process bean. Null if no error happened.")
  public Throwable getLastInitializationError()
  {
    return lastInitializationError;
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the start(...) method of the web service process bean. Null if no error happened.")
  public ServiceException getLastStartError()
  {
    return lastStartError;
  }

  @Override
  @MAttribute(description = "Error that occured during the call to the stop(...) method of the web service process bean. Null if no error happened.")
  public ServiceException getLastStopError()
  {
    return lastStopError;
  }

  void setLastStopError(ServiceException lastStopError)
  {
    this.lastStopError = lastStopError;
  }

  void setLastStartError(ServiceException lastStartError)
  {
    this.lastStartError = lastStartError;
  }

  public WebServiceProcessBeanEngine getEngine()
  {
    return engine;
  }

  @Override
  public IWebServiceProcess getWebServiceProcess()
  {
    return webServiceProcess;
  }

  @Override
  @MAttribute(description = "Max amount of history calls returned by callHistory", isWritable = true)
  public int getCallHistorySize()
  {
    return callHistory.getMaxSize();
  }

  @Override
  public void setCallHistorySize(int historySize)
  {
    callHistory.setMaxSize(historySize);
  }

  @Override
  @MAttribute(type = WebServiceProcessBeanCall.class, description = "Information about the last web service process calls.")
  public List<IWebServiceProcessBeanCall> getCallHistory()
  {
    return callHistory.getAll();
  }

  void addHistory(IWebServiceProcessStartElement startElement, IUser executionUser, Map<String, Object> inputParameters,
          Tuple resultObject, Date callTimestamp, long executionTime, Throwable error)
  {
    // With a maximum size of 0 no call record is even built.
    if (callHistory.getMaxSize() > 0)
    {
      IWebServiceProcessBeanCall call = new WebServiceProcessBeanCall(startElement, executionUser,
              inputParameters, resultObject, callTimestamp, executionTime, error);
      callHistory.add(call);
    }
    // Set for every call, whether or not history is kept.
    lastCallTimestamp = callTimestamp;
  }

  String getProcessIdentifier()
  {
    return webServiceProcess.getProcessIdentifier();
  }

  void logCall(String signature, IUser executionUser, Map<String, Object> inputParams)
  {
    // Needs initialize() to have created the holder; both logging methods just forward to it.
    webServiceProcessBeanHolder.logCall(signature, executionUser, inputParams);
  }

  void logFailedCall(String signature, IUser executionUser, Map<String, Object> inputParams, Throwable th)
  {
    webServiceProcessBeanHolder.logFailedCall(signature, executionUser, inputParams, th);
  }

  /**
   * @return String the name of the web service process followed by its process identifier
   */
  public String getName()
  {
    try
    {
      // Rebuilt on every call, for example name "Order" and identifier "42" give "Order (42)". If
      // building fails, the last cached value is returned.
      name = webServiceProcess.getName() + " (" + getProcessIdentifier() + ")";
    }
    catch (Throwable ignored)
    {
    }
    return name;
  }
}
