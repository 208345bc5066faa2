/*
 * Carries the security context together with the servlet request and response that a session
 * mapper works from, and gives two ways to reach the HTTP session: one that may create it and one
 * that only looks it up.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISecurityContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Technical abstraction, detached from servlet world where the mapper needs to work in 
 */
public class MapperContext
{
  private final ISecurityContext securityContext;
  private final HttpServletRequest request;
  /**
   * May be null: IHttpToSecuritySessionMapper.getSecuritySessionFor builds its context without a
   * response.
   */
  private final HttpServletResponse response;
  
  public MapperContext(ISecurityContext securityContext, HttpServletRequest request, HttpServletResponse response)
  {
    this.securityContext = securityContext;
    this.request = request;
    this.response = response;
  }
  
  public ISecurityContext securityContext()
  {
    return securityContext;
  }
  
  public HttpServletRequest httpRequest()
  {
    return request;
  }
  
  public HttpServletResponse httpResponse()
  {
    return response;
  }
  
  public HttpSession httpSession()
  {
    // Per the servlet API this creates an HTTP session when the request has none.
    return request.getSession();
  }
  
  public HttpSession existingHttpSession()
  {
    // Per the servlet API this returns null instead of creating a session, which suits lookups
    // that must not open one.
    return request.getSession(false);
  }
}
