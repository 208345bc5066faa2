/*
 * A project request that is served over HTTP. It wraps the servlet request in an HttpRequest and
 * passes servlet, session and base-path queries on to it, while project, path, parameters and
 * session go to the ProjectRequestImpl base.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.security.ISession;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Map;

public class HttpContentRequest extends ProjectRequestImpl implements IHttpRequest
{
  private final HttpRequest httpRequest;

  public HttpContentRequest(HttpServletRequest httpRequest, Project project, String requestPath,
          Map<String, Object> parameters, ISession session)
  {
    super(project, requestPath, parameters, session);
    this.httpRequest = new HttpRequest(httpRequest);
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
    // Joins the wrapped request's text with the request path, separated by a space.
    return httpRequest.toString() + " " + getRequestPath();
  }
  
  @Override
  public boolean originatesFromHtmlClient()
  {
    // Every request of this type is reported as coming from an HTML client.
    return true;
  }
}
