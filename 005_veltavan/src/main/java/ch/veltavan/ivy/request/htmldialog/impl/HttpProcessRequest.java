/*
 * Extends a process request with the servlet request it came from, and delegates the HTTP
 * accessors to a HttpRequest wrapper. Child, element-data and new root requests created from it
 * reuse the same servlet request, so every request in a chain sees the same HTTP method, session
 * and context path. Process-level behaviour such as call depth, identifier and display text comes
 * from ProcessRequest.
 */
package ch.veltavan.ivy.request.htmldialog.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.HttpProjectRequest;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProcessRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import java.util.Map;

public class HttpProcessRequest extends ProcessRequest implements IHttpRequest, HttpProjectRequest
{
  private final HttpRequest httpRequest;

  /**
   * Used when the request id must carry over unchanged, as for element-data wrappers; newStart is
   * always false here.
   */
  protected HttpProcessRequest(HttpServletRequest httpRequest, Project project, String requestPath, Map<String, Object> parameters, ITask task, ISession session, int requestId)
  {
    super(IProcessModelVersion.of(project.model()), requestPath, parameters, task, session, requestId, false);

    this.httpRequest = new HttpRequest(httpRequest);
  }

  public HttpProcessRequest(HttpServletRequest httpRequest, Project project, String requestPath, Map<String, Object> parameters, ITask task, ISession session, 
          IProcessRequest callerProcessRequest, boolean newStart)
  {
    super(IProcessModelVersion.of(project.model()), requestPath, parameters, task, session, callerProcessRequest, newStart);

    this.httpRequest = new HttpRequest(httpRequest);
  }

  @Override
  public IProcessRequest createChildRequest(Project childProject, String requestPath, Map<String, Object> parameters, ITask task)
  {
    // The child takes this request's identifier and its call depth plus one; the task is passed on
    // as given, even when null, and newStart is false.
    HttpProcessRequest processRequest = new HttpProcessRequest(getHttpServletRequest(), childProject, requestPath, parameters, task, ISession.current(), this, false);

    return processRequest;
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
    return httpRequest.toString() + " " + super.getDisplayString();
  }

  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }

  @Override
  public HttpProcessRequest createNewRootRequest(Project p, String requestPath, Map<String, Object> parameters, ITask task, ISession session)
  {
    // A null caller starts a fresh chain at call depth zero while keeping the same servlet
    // request.
    return new HttpProcessRequest(this.getHttpServletRequest(), p, requestPath, parameters, task, session, null, false);
  }
}
