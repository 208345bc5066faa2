/*
 * Process model version request that also exposes the servlet request it was built from. Servlet,
 * session and base-path access go to an HttpRequest wrapper, and the other request data goes to
 * the superclass.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IHttpProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A http aware wrapper for the IProcessModelVersionRequest that does not require that the implementation
 * used as IProcessModelVersionRequest has to support the HTTP interfaces.
 * 
 */
public class HttpProcessModelVersionRequest extends ProcessModelVersionRequest implements
        IHttpProcessModelVersionRequest
{
  private final HttpRequest httpRequest;

  public HttpProcessModelVersionRequest(
          HttpServletRequest servletRequest,
          IWorkflowProcessModelVersion pmv,
          String requestPath,
          ISession session,
          Map<String, Object> parameters)
  {
    super(pmv, requestPath, parameters, session);
    // servletRequest must not be null, because the wrapper reads its HTTP method at construction.
    this.httpRequest = new HttpRequest(servletRequest);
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
  public boolean originatesFromHtmlClient()
  {
    // Returns true for every instance, since one can only be built from a servlet request.
    return true;
  }
}
