/*
 * Holds a servlet request and supplies the session, context path and HTTP method to the HTTP
 * request classes.
 */
package ch.veltavan.ivy.request.impl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public class HttpRequest
{
  private final HttpServletRequest httpRequest;
  private final String method;

  public HttpRequest(HttpServletRequest servletRequest)
  {
    this.httpRequest = servletRequest;
    // The method is read once at construction, so toString does not need the servlet request
    // again.
    this.method = servletRequest.getMethod();
  }

  public HttpServletRequest getHttpServletRequest()
  {
    return this.httpRequest;
  }

  public HttpSession getHttpSession()
  {
    // Per the servlet API, this creates a session when none exists yet.
    return getHttpServletRequest().getSession();
  }

  public String getServletBasePath()
  {
    // For a web app deployed at /app this is "/app"; the root context gives an empty string.
    return getHttpServletRequest().getContextPath();
  }

  @Override
  public String toString()
  {
    return "HTTP " + this.method;
  }
}
