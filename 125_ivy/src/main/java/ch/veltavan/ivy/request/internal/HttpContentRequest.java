/*
 * A process model version request that also exposes the servlet request it came from. The servlet
 * request, its session and the servlet base path all come from an HttpRequest wrapper built once
 * in the constructor. The display text joins that wrapper's text with the request path.
 */
package ch.veltavan.ivy.request.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.impl.HttpRequest;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpContentRequest extends ProcessModelVersionRequest implements IHttpRequest
{
  private final HttpRequest httpRequest;

  public HttpContentRequest(HttpServletRequest httpRequest, IProcessModelVersion pmv, String requestPath, Map<String, Object> parameters, ISession session)
  {
    super(pmv, requestPath, parameters, session);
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
    return httpRequest.toString() + " " + getRequestPath();
  }

  /**
   * Always reports an HTML client, whatever the servlet request contains.
   */
  @Override
  public boolean originatesFromHtmlClient()
  {
    return true;
  }


}
