package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.CrossSiteScriptingUtil;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Objects of this class store all used data from the current http request.
 */
public class IvyRequest
{
  private String unparsedRequestPath;
  private RequestKind requestKind;
  private RequestPrefixPath prefixPath;
  private IApplication application;
  private IWorkflowProcessModelVersion processModelVersion;
  private IProcessModel processModel;
  private IContentManagementSystem contentManagementSystem;
  private HttpServletRequest httpRequest;
  private IvySession ivySession;
  private ISession session;
  private ITask task;
  private Map<String, Object> parameters;
  private IWorkflowSession workflowSession;

  /**
   * Constructor. Initializes the http request.
   *
   * @param _httpRequest http request
   */
  public IvyRequest(HttpServletRequest _httpRequest)
  {
    httpRequest = _httpRequest;
    ivySession = IvySessionManager.getIvySession(httpRequest.getSession());
    // the live SessionFilter hands the request's ISession over under its class name
    session = (ISession) httpRequest.getAttribute(ISession.class.getName());
  }

  /**
   * Returns the application in which context this request takes place.
   *
   * @return application or null if application has not been set
   */
  public IApplication getApplication()
  {
    return application;
  }

  /**
   * Sets the application in which context this request takes place.
   *
   * @param _application application
   */
  public void setApplication(IApplication _application)
  {
    assert application == null : "Attribute application must not be set";
    assert _application != null : "Parameter _application must not be null";
    application = _application;
  }

  /**
   * Returns the kind of this request e.g. CMS-Request, Document-Request...
   *
   * @return request kind or null if no request kind has been set
   */
  public RequestKind getRequestKind()
  {
    return requestKind;
  }

  /**
   * Sets the kind of this request e.g. CMS-Request, Document-Request ...
   *
   * @param _requestKind request kind
   */
  public void setRequestKind(RequestKind _requestKind)
  {
    requestKind = _requestKind;
  }

  /**
   * Returns the unparsed path string e.g. /defaultApplication/com.mycompany.project/form.ivp.
   *
   * @return path or null if no path has been set
   */
  public String getUnparsedRequestPath()
  {
    return unparsedRequestPath;
  }

  /**
   * Sets the unparsed path string e.g. /defaultApplication/com.mycompany.project/form.ivp.
   *
   * @param _unparsedRequestPath path
   */
  public void setUnparsedRequestPath(String _unparsedRequestPath)
  {
    assert _unparsedRequestPath != null : "Parameter _unparsedRequestPath must not be null";
    unparsedRequestPath = _unparsedRequestPath;
  }

  /**
   * Returns the prefix path of this request.
   *
   * @return prefix or null if no prefix has been set
   */
  public RequestPrefixPath getPrefixPath()
  {
    return prefixPath;
  }

  /**
   * Sets the prefix path of this request.
   *
   * @param _prefixPath prefix
   */
  public void setPrefixPath(RequestPrefixPath _prefixPath)
  {
    assert prefixPath == null : "Attribute prefixPath must not be set";
    assert _prefixPath != null : "Parameter _prefixPath must not be null";
    prefixPath = _prefixPath;
  }

  /**
   * The process model version identifies a specific version of a process model.
   * Returns the version in the context of this request.
   *
   * @return process model version or null if no process model version has been set
   */
  public IWorkflowProcessModelVersion getProcessModelVersion()
  {
    return processModelVersion;
  }

  /**
   * The process model version identifies a specific version of a process model.
   * Sets the version in context of this request.
   *
   * @param _processModelVersion process model version
   */
  public void setProcessModelVersion(IWorkflowProcessModelVersion _processModelVersion)
  {
    assert processModelVersion == null : "Attribute processModelVersion must not be set";
    assert _processModelVersion != null : "Parameter _processModelVersion must not be null";
    processModelVersion = _processModelVersion;
  }

  /**
   * Returns the current session of the http request.
   *
   * @return session
   */
  public IvySession getIvySession()
  {
    return ivySession;
  }

  /**
   * Returns the corresponding ISession.
   *
   * @return session of this application
   */
  public ISession getSession()
  {
    return session;
  }

  /**
   * Sets the corresponding ISession. The IvySession is not sufficient for this
   * because a session can also be a systemUserSession.
   *
   * @param _session session
   */
  public void setSession(ISession _session)
  {
    assert session == null : "Attribute session must not be set";
    assert _session != null : "Parameter _session must not be null";
    session = _session;
  }

  /**
   * Returns the task.
   *
   * @return task or null if task has not been set.
   */
  public ITask getTask()
  {
    return task;
  }

  /**
   * Sets the task.
   *
   * @param _task task
   */
  public void setTask(ITask _task)
  {
    assert task == null : "Attribute task must not be set";
    assert _task != null : "Parameter _task must not be null";
    task = _task;
  }

  /**
   * Returns the content management system of the application.
   *
   * @return content management system or null if content management system has not been set
   */
  public IContentManagementSystem getContentManagementSystem()
  {
    return contentManagementSystem;
  }

  /**
   * Sets the content management system of the application.
   *
   * @param _contentManagementSystem content management system
   */
  public void setContentManagementSystem(IContentManagementSystem _contentManagementSystem)
  {
    assert contentManagementSystem == null : "Attribute contentManagementSystem must not be set";
    assert _contentManagementSystem != null : "Parameter _contentManagementSystem must not be null";
    contentManagementSystem = _contentManagementSystem;
  }

  /**
   * Returns the http request object.
   *
   * @return http request object
   */
  public HttpServletRequest getHttpRequest()
  {
    return httpRequest;
  }

  /**
   * Returns the parameters of the request. These parameters are either the
   * request parameters or the multiparts that took place at a multipart/form-data
   * request.
   *
   * @see HttpServletRequest#getParameterMap()
   *
   * @return parameters or null if request parameters have not been set
   */
  public Map<String, Object> getParameters()
  {
    return parameters;
  }

  /**
   * Sets the parameters of the request. These parameters are either the
   * request parameters or the multiparts that took place at a multipart/form-data
   * request.
   *
   * @see HttpServletRequest#getParameterMap()
   *
   * @param _parameters parameters
   */
  public void setParameters(Map<String, Object> _parameters)
  {
    assert _parameters != null : "Parameter _parameters must not be null";
    parameters = _parameters;
  }

  /**
   * Returns the process module of this request.
   *
   * @return process model or null if no process model has been set
   */
  public IProcessModel getProcessModel()
  {
    return processModel;
  }

  /**
   * Sets the process module of this request.
   *
   * @param _processModel process model
   */
  public void setProcessModel(IProcessModel _processModel)
  {
    assert processModel == null : "Attribute processModel must not be set";
    assert _processModel != null : "Parameter _processModel must not be null";
    processModel = _processModel;
  }

  /**
   * Returns the first value of one request parameter.
   *
   * @return first parameter of one name or null if the parameter does not exist
   */
  public String getParameter(String parameter)
  {
    Object value = parameters.get(parameter);

    if (value == null)
    {
      return null;
    }

    // typically there is just the first string value
    if (value instanceof String[])
    {
      return ((String[]) value)[0];
    }
    else if (value instanceof String)
    {
      return (String) value;
    }
    else
    {
      return value.toString();
    }
  }

  /**
   * Returns the the request parameter as xss aware string.
   *
   * @return first parameter of one name or null if the parameter does not exist
   * @throws RuntimeException if parameter is xss like script code
   */
  public String getParameterXssAware(String parameter) throws RuntimeException
  {
    String rawParameter = getParameter(parameter);
    if (rawParameter == null)
    {
      return null;
    }
    return CrossSiteScriptingUtil.xssAware(rawParameter);
  }

  /**
   * Returns the workflow session.
   *
   * @return IWorkflowSession
   */
  public IWorkflowSession getWorkflowSession()
  {
    if (workflowSession == null)
    {
      workflowSession = (IWorkflowSession) session.getAdapter(IWorkflowSession.class);
    }
    return workflowSession;
  }

  @Override
  public String toString()
  {
    if (this.httpRequest != null)
    {
      return this.httpRequest.getRequestURL().toString();
    }
    else
    {
      return super.toString();
    }
  }

  /**
   * Set the system user session.
   *
   * @throws PersistencyException
   */
  public void setSystemUserSession() throws PersistencyException
  {
    session = this.application.getSecurityContext().getSystemUserSession();
  }

}
