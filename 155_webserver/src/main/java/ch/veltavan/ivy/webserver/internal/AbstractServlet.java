package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.log.Logger;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Basic starting point providing following features:
 * <ol>
 * <li>automatic setting of system privileges in the server side request
 * processing</li>
 * <li>injection of application specific services</li>
 * <li>utility to check for local host requests</li>
 * <li>standardized execution/work flow for simplified request processing</li>
 * <li>a request measurement was added to simplify (global) performance
 * analysis.</li>
 * </ol>
 */
public abstract class AbstractServlet extends HttpServlet
{
  /**
   * Every GET and POST runs under system privileges, after the ivy server and its services were
   * taken once from the servlet context.
   */
  private static final long serialVersionUID = 8955689537586579785L;

  protected static final Logger LOGGER = Logger.getPackageLogger(AbstractServlet.class);

  private IServerLimited server;
  private boolean fIsInitialized = false;
  private IMacroExpander macroExpander;
  private IApplicationConfigurationManager applicationConfigurationManager;
  private IContentManagement contentManagement;

  /**
   * Can be used to provide the server from declared <code>getServletContext()</code>.
   * 
   * @return server result of {@link AbstractServlet#getServletContext()}.getAttribute("ivyServer")
   * @category INTERNAL
   */
  public IServerLimited getServer()
  {
    return server;
  }

  void setServer(IServerLimited server)
  {
    this.server = server;
  }

  /**
   * Injected application configuration manager instance.
   * 
   * @return active manager
   * @see IApplicationConfigurationManager
   * @category INTERNAL
   */
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return this.applicationConfigurationManager;
  }

  /**
   * Injected content management instance.
   * 
   * @return active content management
   * @see IContentManagement
   * @category INTERNAL
   */
  public IContentManagement getContentManagement()
  {
    return this.contentManagement;
  }

  IMacroExpander getMacroExpander()
  {
    return this.macroExpander;
  }

  /**
   * Runs once per servlet instance; synchronized so concurrent first requests do not initialize
   * twice. The flag is set only at the end, so a failure here is retried on the next request.
   */
  private synchronized void initLazy() throws Exception
  {
    if (!fIsInitialized)
    {
      ServletContext context = getServletContext();
      setServer((IServerLimited) context.getAttribute("ivyServer"));
      if (getServer() == null)
      {
        String errMsg = "Server reference is not set on HTTP session by ivy Filter!";
        assert getServer() != null : errMsg;
        throw new ServletException(errMsg);
      }
      // The services are fetched as system.
      getServer().getSecurityManager().executeAsSystem(new Callable<Object>() {
        @Override
        public Object call()
        {
          contentManagement = getServer().getContentManagement();
          macroExpander = getServer().getMacroExpanderManager().getMacroExpanderInstance();
          applicationConfigurationManager = getServer().getApplicationConfigurationManager();
          return null;
        }
      });
      fIsInitialized = true;
    }
  }

  /**
   * HTTP post handler
   * 
   * @param httpRequest servlet request
   * @param response servlet response
   * @throws IOException servlet/io error
   * @throws ServletException wanted exceptions
   * @category INTERNAL
   */
  @Override
  public void doPost(final HttpServletRequest httpRequest, final HttpServletResponse response) throws IOException, ServletException
  {
    doService(httpRequest, response);
  }

  /**
   * HTTP get handler
   * 
   * @param httpRequest servlet request
   * @param response servlet response
   * @throws IOException servlet/io error
   * @throws ServletException wanted exceptions
   * @category INTERNAL
   */
  @Override
  public void doGet(final HttpServletRequest httpRequest, final HttpServletResponse response) throws IOException, ServletException
  {
    doService(httpRequest, response);
  }

  private void doService(final HttpServletRequest httpRequest, final HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      initLazy();
      getServer().getSecurityManager().executeAsSystem(new Callable<Object>() {
        @Override
        public Object call() throws Exception
        {
          prepareRespondAsSystem(httpRequest, response);
          return null;
        }
      });
    }
    catch (IOException | ServletException | RuntimeException ex)
    {
      // These pass through unchanged; any other checked exception is wrapped in a
      // ServletException.
      throw ex;
    }
    catch(Exception ex)
    {
      throw new ServletException("Unexpected error in servlet request", ex);
    }
  }

  private void prepareRespondAsSystem(HttpServletRequest httpRequest, HttpServletResponse response) throws Exception
  {
    // An IvyRequest object must already be stored under this attribute name. Without it, or with
    // another type, the request fails before any measurement starts.
    Object ivyReqObj = httpRequest.getAttribute("ch.veltavan.ivy.webserver.IvyRequest");
    LOGGER.debug("POST/GET request arrived: {0}", httpRequest.getRequestURI());

    if (ivyReqObj == null)
    {
      throw new IvyRuntimeException("ivy object is not set on request!");
    }
    if (!(ivyReqObj instanceof IvyRequest))
    {
      throw new IvyRuntimeException("invalid session configuration.");
    }
    IvyRequest ivyRequest = (IvyRequest) ivyReqObj;

    // The measurement name includes the concrete servlet class. The finally block stops it and
    // adds the request kind on both success and failure.
    ITimeMeasurement measurement = TimeMeasurementFactory.createAndStartTimeMeasurement("performance.ch.veltavan.ivy.webserver." + getClass().getSimpleName() + ".RequestResponseTime");
    try
    {
      doRespondAsSystem(ivyRequest, response);
    }
    finally
    {
      measurement.addAdditionalInfo("RequestKind", ivyRequest.getRequestKind());
      measurement.stopAndClose();
    }
  }
  
  /**
   * This method is called as system after an {@link IvyRequest} was found on the servlet request.
   * 
   * @param ivyRequest the incoming request after security context was activated
   * @param response the outgoing result
   * @throws Exception if the request could not be handled
   * @category INTERNAL
   */
  protected abstract void doRespondAsSystem(IvyRequest ivyRequest, HttpServletResponse response) throws Exception;
  
  /**
   * Try to find the process model version and set it, its process model and its content management system on the request.
   * @param request
   * @param processModelVersionUrl
   * @throws RequestException if the process model version is not found or not available
   * @category INTERNAL
   */
  private void findProcessModelVersion(IvyRequest request, String processModelVersionUrl) throws RequestException
  {
    String versionNumber = "";
    assert request.getApplication() != null : "Application must not be null in request";
    IApplication application = request.getApplication();
    try
    {
      IProcessModelVersion processModelVersion = application.findProcessModelVersion(processModelVersionUrl);
      if (processModelVersion == null)
      {
        String processModelName = processModelVersionUrl;
        // A URL segment such as "Model$3" is split into model name "Model" and version "3".
        // Without a '$', or with '$' as the first character, the whole segment is the model name
        // and the version stays empty.
        int index = processModelName.indexOf('$');
        if (index > 0)
        {
          processModelName = processModelName.substring(0, index);
          versionNumber = processModelVersionUrl.substring(index + 1, processModelVersionUrl.length());
        }
        IProcessModel processModel = application.findProcessModel(processModelName);
        if (processModel == null)
        {
          throw RequestException.notFound().withMessage("The process model ''{0}'' of application ''{1}'' was not found."). withArgument(processModelName).withArgument(application.getName()).build();
        }
        // Each not-found case gets its own message: model unknown, no released version, or a
        // particular version missing.
        if (processModel.getReleasedProcessModelVersion() == null)
        {
          throw RequestException.notFound().withMessage("There is no process model version released for process model ''{0}'' of application ''{1}''.").
                    withArgument(processModelName).withArgument(application.getName()).build();          
        }
        throw RequestException.notFound().withMessage("The process model version ''{0}'' of process model ''{1}'' of application ''{2}'' was not found."). withArgument(versionNumber).
          withArgument(processModelName).withArgument(application.getName()).build();
      }
      
      // The version and its model are set on the request before the activity checks, so they are
      // present even when 503 is thrown below.
      request.setProcessModelVersion(WorkflowNavigationUtil.getWorkflowProcessModelVersion(processModelVersion));
      IProcessModel processModel = processModelVersion.getProcessModel();
      request.setProcessModel(processModel);
      // Only ACTIVE or LOCKED versions are served, and each must have a content management system.
      if (processModelVersion.getActivityState() == ActivityState.ACTIVE || 
          processModelVersion.getActivityState() == ActivityState.LOCKED)
      {
        IContentManagementSystem cms = getContentManagement().findCms(processModelVersion);
        if (cms == null)
        {
          throw RequestException.notFound().withMessage("The content management system of the process model version ''{0}'' of process model ''{1}'' of application ''{2}'' not found.").
            withArgument(processModelVersion.getVersionNumber()).withArgument(processModelVersion.getProcessModel().getName()).withArgument(application.getName()).build();
        }
        request.setContentManagementSystem(cms);
      }
      else if (processModel.getActivityState() == ActivityState.ACTIVE || 
               processModel.getActivityState() == ActivityState.LOCKED)
        {
          throw RequestException.serviceUnavailable().withMessage("The process model version ''{0}'' of process model ''{1}'' of web application ''{2}'' is currently unavailable because of maintenance.").
            withArgument(processModelVersion.getVersionNumber()).withArgument(processModel.getName()).withArgument(application.getName()).build();          
        }
      else
      {
        throw RequestException.serviceUnavailable().withMessage("The process model ''{0}'' of application ''{1}'' is currently unavailable because of maintenance."). withArgument(processModel.getName()).
          withArgument(application.getName()).build();
      }
    }
    catch (PersistencyException ex)
    {
      throw RequestException.internalServerError(ex).build();
    }
  }
  
  /**
   * Analyze request path for further processing.
   * 
   * If there was a valid process model version in an earlier request processing step
   * the analyze is simple skipped otherwise it is analyzed and, if a process model version 
   * exists on the beginning of url path it is set.<br/>
   * <strong>And finally mutates</strong> the request path by cutting the process model version off.
   * 
   * 
   * @param request
   */
  @SuppressWarnings({ "boxing", "hiding" })
  protected void analyzePathForProcessModelVersion(IvyRequest request) throws RequestException
  {
    assert request.getApplication() != null : "Application must be analyzed first";
    // Skipped when an earlier step already set the version; the path is then left as it is.
    if (request.getProcessModelVersion() != null)
    {
      return;
    }
    String requestPath = request.getUnparsedRequestPath();
    int index = requestPath.indexOf('/');
    String pmvPath;
    // The segment before the first '/' names the version. Example: "Model$3/start.ivp" gives
    // "Model$3" and leaves "start.ivp". A path without '/', or with '/' at index 0, is taken whole
    // and leaves an empty path.
    if (index > 0)
    {
      pmvPath = requestPath.substring(0, index);
      requestPath = requestPath.substring(index + 1, requestPath.length());  
    }
    else
    {
      pmvPath = requestPath;
      requestPath = "";
    }
    findProcessModelVersion(request, pmvPath);
    // The path is cut only after the lookup succeeded; on failure the request keeps the full path.
    request.setUnparsedRequestPath(requestPath);
  }
  
  /**
   * Analyze request path for further processing.
   * 
   * If there was a valid web application in an earlier request processing step the analyze is simple skipped
   * otherwise it is analyzed and, if a web application exists on the beginning of url path it is set. 
   * <strong>And finally mutates</strong> the given request path by cutting the web application off.
   * 
   * @param request
   */
  @SuppressWarnings({ "boxing", "hiding" })
  protected void analyzePathForApplication(IvyRequest request) throws RequestException
  {
    if (request.getApplication() != null)
    {
      return;
    }
    String requestPath = request.getUnparsedRequestPath();
    
    assert !requestPath.startsWith("/designer") : "Pain: something is wrong!, your servlet should remove slash prefix!";
    
    // Same split as for the version. Example: "app/Model$3/x" gives application "app" and leaves
    // "Model$3/x".
    int index = requestPath.indexOf('/');
    String applicationName;
    if (index > 0)
    {
      applicationName = requestPath.substring(0, index);
      requestPath = requestPath.substring(index + 1, requestPath.length());
    }
    else
    {
      applicationName = requestPath;
      requestPath = "";
    }    
    request.setApplication(findApplication(applicationName));    
    request.setUnparsedRequestPath(requestPath);
  }
  
  protected IApplication findApplication(String applicationName) throws RequestException
  {  
    try
    {
      IApplication application = applicationConfigurationManager.findApplication(applicationName);
      if (application == null)
      {
        throw RequestException.notFound().withMessage("The application ''{0}'' was not found."). withArgument(applicationName).build();
      }
      // Only ACTIVE or LOCKED applications are returned. Any other state gives 503, and an unknown
      // name gives 404.
      if (application.getActivityState() == ActivityState.ACTIVE || 
          application.getActivityState() == ActivityState.LOCKED)
      {
        return application;
      }
      throw RequestException.serviceUnavailable().withMessage("The application ''{0}'' is currently unavailable because of maintenance."). withArgument(applicationName).build();
    }
    catch(PersistencyException ex)
    {
      throw RequestException.internalServerError(ex).build();
    }
  }
  
  /**
   * Gets existing or creates new session with {@link IvyRequest}. 
   * @param request
   * @return the set session (which was previously accessible by {@link IRequest#getSession()}).
   * @throws PersistencyException
   */
  protected ISession setSession(IvyRequest request) throws PersistencyException
  {
    // Reuses a session already set on the request; otherwise it is taken from the ivy session.
    if (request.getSession() == null)
    {
      request.setSession(request.getIvySession().getSession(request));
    }
    return request.getSession();
  }

  /**
   * @category HELPER
   * @param request
   */
  protected void onlyAllowLocalHostRequests(HttpServletRequest request)
  {
    if (!isLocalHostRequest(request))
    {
      throw new SecurityException("This uri must not be called from remote hosts");
    }
  }

  /**
   * @param request
   * @return true if request is localhost ip by checking {@link NetworkUtil#LOCAL_HOST_ADDRESSES}
   * @category INTERNAL
   */
  public boolean isLocalHostRequest(HttpServletRequest request)
  {
    // Compares only the remote address reported by the servlet container.
    return NetworkUtil.LOCAL_HOST_ADDRESSES.contains(request.getRemoteAddr());
  }
}
