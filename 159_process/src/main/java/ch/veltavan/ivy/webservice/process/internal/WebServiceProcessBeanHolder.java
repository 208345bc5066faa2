/*
 * Manages the CXF server endpoints that publish one web service process implementation, and their
 * start and stop. The constructor builds one unstarted endpoint for the process identifier. When
 * the process has start elements, it builds a second endpoint for a path cut from the first start
 * element's user-friendly request path. start() attaches freshly created authentication,
 * session-destroy and runtime-log interceptors to every endpoint and then starts them. stop()
 * removes exactly those instances and stops the endpoints, so calls must alternate start, stop,
 * start. Start and stop errors and the start timestamp are kept in the shared
 * WebServiceProcessBeanInfo.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.restricted.fw.BeanHolder;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.ivy.webservice.process.internal.authentication.DestroySessionInterceptor;
import ch.veltavan.ivy.webservice.process.internal.authentication.HttpBasicAuthenticationInterceptor;
import ch.veltavan.ivy.webservice.process.internal.authentication.IvySingleSignOnAwareAuthenticationInterceptor;
import ch.veltavan.ivy.webservice.process.internal.authentication.IvyWsSecurityAuthenticationInterceptor;
import ch.veltavan.ivy.webservice.process.internal.log.RuntimeLogInterceptors;
import ch.veltavan.ivy.webservice.process.restricted.AbstractWebServiceProcess;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanHolder;
import ch.veltavan.ivy.workflow.IWebServiceProcessStartElement;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

public class WebServiceProcessBeanHolder extends BeanHolder implements IWebServiceProcessBeanHolder
{
  private final AbstractWebServiceProcess webServiceImplementation;
  private final WebServiceProcessBeanInfo info;
  private final Logger runtimeLog;

  /**
   * Lifecycle state, changed only inside the synchronized start() and stop(); a new holder is
   * STOPPED even though its endpoints already exist.
   */
  private ServiceState state = ServiceState.STOPPED;
  private final List<Server> endpoints = new ArrayList<Server>();
  /**
   * Null before the first start and again after each successful stop, so
   * getAuthenticationInterceptors() returns null whenever the holder is not started.
   */
  private List<Interceptor<?>> authenticationInterceptors;
  private Interceptor<?> sessionDestroyInterceptor;
  private final RuntimeLogInterceptors logInterceptors;
  /**
   * Static and replaceable, so one assignment affects every holder. It is read only in addEndpoint
   * during construction, so holders built before a replacement keep their old addresses;
   * resetAddressFactory() restores createAddress.
   */
  public static AddressFactory ADDRESS_FACTORY = WebServiceProcessBeanHolder::createAddress;

  public WebServiceProcessBeanHolder(WebServiceProcessBeanInfo info, AbstractWebServiceProcess implementation)
  {
    super(info.getProcessModelVersion(), info.getEngine().getClassLoaderProvider());
    // info and the implementation must be assigned before addEndpoint runs, because addEndpoint
    // reads both to configure each factory.
    this.info = info;
    this.webServiceImplementation = implementation;
    this.runtimeLog = info.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE_PROCESS);
    this.logInterceptors = new RuntimeLogInterceptors(runtimeLog);
    addEndpoint(info.getWebServiceProcess().getProcessIdentifier());
    String userFriendlyRequestPath = createRequestFriendlyRequestPath();
    if (userFriendlyRequestPath != null)
    {
      // Only the process-identifier endpoint is always created; this second endpoint exists only
      // when a request path could be derived.
      addEndpoint(userFriendlyRequestPath);
    }
  }
  
  public List<Interceptor<?>> getAuthenticationInterceptors()
  {
    return authenticationInterceptors;
  }

  /**
   * Takes the user-friendly request path of whichever start element the set iterator yields first
   * and cuts off up to two trailing segments. For example "a/b/c/d" becomes "a/b/c" and then
   * "a/b". "svc/start" becomes "svc", and a path without '/' is returned unchanged. Returns null
   * only when there are no start elements.
   */
  private String createRequestFriendlyRequestPath()
  {
    Set<IWebServiceProcessStartElement> webServiceProcessStartElements = info.getWebServiceProcess().
            getWebServiceProcessStartElements();
    if (webServiceProcessStartElements.isEmpty())
    {
      return null;
    }    
    String userFriendlyRequestPath = webServiceProcessStartElements.iterator().next().getUserFriendlyRequestPath();
    int pos = userFriendlyRequestPath.lastIndexOf('/');
    if (pos >= 0)
    {
      userFriendlyRequestPath = userFriendlyRequestPath.substring(0, pos);
      pos = userFriendlyRequestPath.lastIndexOf('/');
      if (pos >= 0)
      {
        userFriendlyRequestPath = userFriendlyRequestPath.substring(0, pos);
      }
    }
    return userFriendlyRequestPath;
  }
  
  public static void resetAddressFactory()
  {
    ADDRESS_FACTORY = WebServiceProcessBeanHolder::createAddress;
  }
  
  private void addEndpoint(String serverUri)
  {
    JaxWsServerFactoryBean svrFactory = new JaxWsServerFactoryBean();
    svrFactory.setBus(info.getEngine().getBus());
    svrFactory.setServiceBean(this.webServiceImplementation);
    svrFactory.setStart(false); // cxf must not start the service yet as some interceptors have to be added first
    // The address comes from whatever ADDRESS_FACTORY holds at construction time. With the
    // default, process model "Orders" and URI "x" give "Orders/x".
    svrFactory.setAddress(ADDRESS_FACTORY.create(info, serverUri));
    // create() registers the server unstarted because of setStart(false); startEndpoints() later
    // starts it once interceptors are in place.
    endpoints.add(svrFactory.create());
  }
   
  private static String createAddress(WebServiceProcessBeanInfo info, String serverUri)
  {
    return info.getProcessModelVersion().getProcessModel().getName() + "/" + serverUri;
  }

  public ServiceState getServiceState()
  {
    return state;
  }

  /**
   * Always throws; this bean has no halt/proceed semantics.
   */
  public void halt()
  {
    throw new ServiceException("Web service process "+getName()+" does not support halt operation");
  }

  public void proceed()
  {
    throw new ServiceException("Web service process "+getName()+" does not support proceed operation");
  }

  @Override
  @MOperation(description="Start the web service process bean temporarely. Use attribute 'enabled' to persistently control the state.")
  public synchronized void start()
  {
    // Repeated starts are ignored rather than rejected, so the interceptors are not added twice.
    if (state == ServiceState.RUNNING || state == ServiceState.STARTING)
    {
      return;
    }
    state = ServiceState.STARTING;
    try
    {
      // Interceptors must be attached before the endpoints start, otherwise the first requests
      // could pass without authentication or logging.
      addInterceptors();
      startEndpoints();
    }
    catch (RuntimeException ex)
    {
      // Any runtime failure puts the state back to STOPPED. A non-ServiceException is wrapped,
      // recorded as the last start error and rethrown, so callers only ever see ServiceException.
      state = ServiceState.STOPPED;
      ServiceException serviceEx = ex instanceof ServiceException ? (ServiceException) ex
              : new ServiceException("Web service process " + getName() + " cannot be started", ex);
      info.setLastStartError(serviceEx);
      throw serviceEx;
    }
    // Only a successful start clears the previous error, empties the call history and stamps the
    // start time, before the state becomes RUNNING.
    info.setLastStartError(null);
    info.cleanCallHistory();
    state = ServiceState.RUNNING;
  }

  private void startEndpoints()
  {
    for (Server service : endpoints)
    {
      service.start();
    }
  }

  /**
   * Creates fresh interceptor instances on each start and keeps them in fields, so
   * removeInterceptors can remove exactly these instances. A PersistencyException logs a
   * warning and fails the start.
   */
  private void addInterceptors()
  {
    try
    {
      authenticationInterceptors = createAuthenticationInterceptors();
      sessionDestroyInterceptor = createSessionDestroyInterceptor();
      for (Server srvEndpoint : endpoints)
      {
        Endpoint point = srvEndpoint.getEndpoint();
        point.getInInterceptors().addAll(authenticationInterceptors);
        // The same instance goes into both the normal and the fault out-chains, so the session is
        // destroyed whether the call returns a result or a fault.
        point.getOutInterceptors().add(sessionDestroyInterceptor);
        point.getOutFaultInterceptors().add(sessionDestroyInterceptor);
        logInterceptors.install(point);
      }
    }
    catch (PersistencyException ex)
    {
      // Uses the first endpoint's service name; the list is never empty because the constructor
      // always adds the process-identifier endpoint.
      String message = "Could not add interceptor to web service endpoint "+endpoints.get(0).getEndpoint().getService().getName();
      runtimeLog.warn(message);
      throw new ServiceException(message, ex);
    }
  }

  private Interceptor<?> createSessionDestroyInterceptor()
  {
    return new DestroySessionInterceptor(info.getProcessModelVersion().getApplication().getSecurityContext());
  }

  /**
   * WS-Security basic uses a UsernameToken interceptor. HTTP_BASIC adds the
   * single-sign-on-aware interceptor followed by the HTTP basic one. Every other type gets only
   * the single-sign-on-aware interceptor. The returned lists are fixed-size.
   */
  private List<Interceptor<?>> createAuthenticationInterceptors()
  {
    ISecurityContext securityContext = info.getProcessModelVersion().getApplication().getSecurityContext();
    List<Interceptor<?>> list;
    switch (info.getWebServiceProcess().getAuthenticationType())
    {
      case WEB_SERVICE_SECURITY_BASIC:
        HashMap<String, Object> inProps = new HashMap<String, Object>();
        // Tells the WS-Security interceptor to expect a UsernameToken action in incoming requests.
        inProps.put("action", "UsernameToken");
        list = Arrays.asList(new Interceptor<?>[]{
                new IvyWsSecurityAuthenticationInterceptor(inProps, securityContext)});
        break;
      case HTTP_BASIC:
        list = Arrays.asList(new Interceptor<?>[]{
                new IvySingleSignOnAwareAuthenticationInterceptor(securityContext),
                new HttpBasicAuthenticationInterceptor(securityContext)});
        break;
      default:
        list = Arrays.asList(new Interceptor<?>[]{new IvySingleSignOnAwareAuthenticationInterceptor(securityContext)});
    }
    return list;
  }

  @Override
  @MOperation(description="Stops the web service process bean temporarely. Use attribute 'enabled' to persistently control the state.")
  public synchronized void stop()
  {
    try
    {
      String name = getName();
      // Stopping a holder that is not RUNNING fails, and the outer catch records this as the last
      // stop error too.
      if (state != ServiceState.RUNNING)
      {
        throw new ServiceException("Web service process " + name + " is not running");
      }
      try
      {
        state = ServiceState.STOPPING;
        removeInterceptors();
        stopEndpoints();
        state = ServiceState.STOPPED;
        info.setLastStopError(null);
      }
      catch (ServiceException ex)
      {
        // On failure the state returns to RUNNING, so the holder keeps reporting itself as running
        // and stop() can be retried.
        runtimeLog.error("An error happend in web service process {0} while stopping", ex, name);
        state = ServiceState.RUNNING;
        throw ex;
      }
      catch (Throwable th)
      {
        runtimeLog.error("An error happend in web service process {0} while stopping", th, name);
        state = ServiceState.RUNNING;
        // Any non-ServiceException failure is wrapped so that the outer catch records it as the
        // last stop error.
        throw new ServiceException("Web service process " + name + " cannot be stopped", th);
      }
    }
    catch (ServiceException ex)
    {
      // Every ServiceException from this method, including the "not running" one, ends up as the
      // last stop error.
      info.setLastStopError(ex);
      throw ex;
    }
  }

  private void stopEndpoints()
  {
    for (Server endpoint : endpoints)
    {
      endpoint.stop();
    }
  }

  /**
   * Removes the exact instances stored by the last addInterceptors; stop() only calls it while
   * RUNNING, when those fields are set.
   */
  private void removeInterceptors()
  {
    for (Server srvEndpoint : endpoints)
    {
      Endpoint point = srvEndpoint.getEndpoint();
      for (Interceptor<?> authenticationInterceptor : authenticationInterceptors)
      {
        point.getInInterceptors().remove(authenticationInterceptor);
      }
      point.getOutInterceptors().remove(sessionDestroyInterceptor);
      point.getOutFaultInterceptors().remove(sessionDestroyInterceptor);
      logInterceptors.uninstall(point);
    }
    // Cleared so the next start builds new instances and the getter reports none while stopped.
    authenticationInterceptors = null;
    sessionDestroyInterceptor = null;
  }

  /**
   * Never throws: any failure reading the description is logged and an empty string is returned.
   */
  public String getDescription()
  {
    try
    {
      return info.getWebServiceProcess().getDescription();
    }
    catch (Throwable th)
    {
      runtimeLog.error("Could not get description of web service process {0}", th, info);
      return "";
    }
  }

  /**
   * Exposed as a JMX attribute; the text comes from info, which caches its last successfully built
   * name.
   */
  @MAttribute
  private String getName()
  {
    return info.getName();
  }

  @Override
  @MAttribute(description = "The web service process could only be called if it is running.")
  public synchronized boolean isRunning()
  {
    // STARTING and STOPPING both count as not running.
    if (state == ServiceState.RUNNING)
    {
      return true;
    }
    return false;
  }

  public String getId()
  {
    return "Web service process bean for process " + getName();
  }

  /**
   * Called through WebServiceProcessBeanInfo.logCall by the runtime before each process start is
   * executed.
   */
  void logCall(String signature, IUser executionUser, Map<String, Object> inputParams)
  {
    runtimeLog.info("Web service process {0} call [start={1}, user={2}, inputparam={3}]",
            getName(), signature, executionUser, inputParams);
  }

  /**
   * Logs at info level with the throwable attached, not at error level.
   */
  void logFailedCall(String signature, IUser executionUser, Map<String, Object> inputParams, Throwable th)
  {
    runtimeLog.info("Web service process {0} call failed [start={1}, user={2}, inputparam={3}]", th,
            getName(), signature, executionUser, inputParams);
  }

  AbstractWebServiceProcess getWebServicePojo()
  {
    return webServiceImplementation;
  }
  
  /**
   * Factory to create the address of a web service process endpoint
   */
  public interface AddressFactory
  {
    /**
     * Receives the bean info and either the process identifier or the derived request path, and
     * returns the endpoint address passed to CXF.
     */
    String create(WebServiceProcessBeanInfo info, String serverUri);
  }
}
