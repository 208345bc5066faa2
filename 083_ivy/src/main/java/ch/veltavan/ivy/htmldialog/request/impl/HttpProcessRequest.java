package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpProcessRequest extends ProcessRequest implements IHttpRequest, ch.veltavan.ivy.request.impl.HttpProcessRequest, IHttpProcessModelVersionRequest
{
  private HttpRequest httpRequest;

  /**
   * Creates a request with the given request id.
   * 
   * @param _httpRequest the original http request this process request is based on.
   * @param _processModelVersion the process model version to which this process request belongs
   */
  protected HttpProcessRequest(HttpServletRequest _httpRequest, IProcessModelVersion _processModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task, ISession session,
          int requestId)
  {
    // Takes an existing request id instead of a caller, so a new object can represent an already
    // existing request. Such a request is never a new start.
    super(_processModelVersion, requestPath, parameters, task, session, requestId, false);
    httpRequest = new HttpRequest(_httpRequest);
  }

  /**
   * A child request keeps the newStart flag of its caller; a root request made here is no new start.
   */
  public HttpProcessRequest(HttpServletRequest _httpRequest, IProcessModelVersion _processModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task, ISession session,
          IProcessRequest callerProcessRequest)
  {
    this(_httpRequest, _processModelVersion, requestPath, parameters, task, session, callerProcessRequest,
            callerProcessRequest != null && callerProcessRequest.newStart());
  }

  public HttpProcessRequest(HttpServletRequest _httpRequest, IProcessModelVersion _processModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task, ISession session,
          IProcessRequest callerProcessRequest, boolean newStart)
  {
    // The caller request makes this a child request; a null caller makes it a root request.
    super(_processModelVersion, requestPath, parameters, task, session, callerProcessRequest, newStart);
    httpRequest = new HttpRequest(_httpRequest);
  }

  @Override
  public IProcessRequest createChildRequest(IProcessModelVersion childProcessModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task)
  {
    // The child shares this request's servlet request but takes its session from MetaData, not
    // from this request.
    return new HttpProcessRequest(this.getHttpServletRequest(), childProcessModelVersion, requestPath,
            parameters, task, MetaData.getSession(), this);
  }

  @Override
  public IProcessElementRequest createChildProcessElementRequest(Object processData)
  {
    return new HttpProcessElementDataRequest(this, processData);
  }

  @Override
  public HttpServletRequest getHttpServletRequest()
  {
    return httpRequest.getHttpServletRequest();
  }
  
  @Override
  public HttpSession getHttpSession()
  {
    return httpRequest.getHttpSession();
  }

  @Override
  public String getServletBasePath()
  {
      return httpRequest.getServletBasePath();
  }

  @Override
  protected String getDisplayString()
  {
    // Prefixes the HTTP request description so log output shows where the process request came
    // from.
    return httpRequest.toString() + " " + super.getDisplayString();
  }

  @Override
  public boolean originatesFromHtmlClient()
  {
    // Always true, because every instance wraps a servlet request.
    return true;
  }
  
  @Override
  public HttpProcessRequest createNewRootRequest(IProcessModelVersion pmv, String requestPath, Map<String, Object> parameters, ITask task, ISession session)
  {
    // The null caller makes the new request a root request that still shares the same servlet
    // request.
    return new HttpProcessRequest(getHttpServletRequest(), pmv, requestPath, parameters, task, session, null);
  }
}
