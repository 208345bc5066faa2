package ch.veltavan.ivy.request.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A http aware wrapper for the IRequest that does not require that the IRequest implemented has to support the HTTP
 * interfaces.
 * 
 */
public class HttpRequest
{
  private final HttpServletRequest httpRequest;
  private final String method;

  /**
   * The method is read once here for toString, giving for example "HTTP GET".
   */
  public HttpRequest(HttpServletRequest servletRequest)
  {
    this.httpRequest = servletRequest;
    method = servletRequest.getMethod();
  }

  public HttpServletRequest getHttpServletRequest()
  {
    return httpRequest;
  }

  /**
   * Uses the servlet getSession(), which creates a session when none exists.
   */
  public HttpSession getHttpSession()
  {
    return getHttpServletRequest().getSession();
  }

  public String getServletBasePath()
  {
    return getHttpServletRequest().getContextPath();
  }

  @Override
  public String toString()
  {
    return "HTTP " + method;
  }
}
