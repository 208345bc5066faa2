package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.HttpProjectRequest;
import ch.veltavan.ivy.security.ISession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import java.util.Map;

/**
 * Project request backed by a servlet request. Session and base path are read from the servlet
 * request on every call.
 */
public class HttpProjectRequestImpl extends ProjectRequestImpl implements HttpProjectRequest
{
  private final HttpRequest httpRequest;

  public HttpProjectRequestImpl(HttpServletRequest servletRequest, Project project, String requestPath, ISession session, Map<String, Object> parameters)
  {
    super(project, requestPath, parameters, session);
    this.httpRequest = new HttpRequest(servletRequest);
  }

  @Override
  public HttpServletRequest getHttpServletRequest()
  {
    return this.httpRequest.getHttpServletRequest();
  }

  @Override
  public HttpSession getHttpSession()
  {
    return this.httpRequest.getHttpSession();
  }

  @Override
  public String getServletBasePath()
  {
    return this.httpRequest.getServletBasePath();
  }

  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }
}
