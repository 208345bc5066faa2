package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISecurityContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Parameter context of a map operation
 */
public class MapperContext {

  private final ISecurityContext securityContext;
  private final HttpServletRequest request;
  private final HttpServletResponse response;

  /**
   * References are kept as passed without null checks; existingHttpSession throws
   * NullPointerException if the request is null.
   */
  public MapperContext(ISecurityContext securityContext, HttpServletRequest request, HttpServletResponse response) {
    this.securityContext = securityContext;
    this.request = request;
    this.response = response;
  }

  public ISecurityContext securityContext() {
    return securityContext;
  }

  public HttpServletRequest httpRequest() {
    return request;
  }

  /**
   * @return the response of this request to set cookies
   */
  public HttpServletResponse httpResponse() {
    return response;
  }

  /**
   * @return the existing http session, or null if none was established earlier
   */
  public HttpSession existingHttpSession() {
    // getSession(false) never creates a session, so callers must handle null when the client has
    // none yet.
    return request.getSession(false);
  }
}
