package ch.veltavan.ivy.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A request that an HTTP client sent.
 */
public interface IHttpRequest extends IRequest
{
  /**
   * @return the servlet request
   */
  HttpServletRequest getHttpServletRequest();

  /**
   * @return the HTTP session of the servlet request
   */
  HttpSession getHttpSession();

  /**
   * @return the context path of the servlet request
   */
  String getServletBasePath();

  /**
   * @return true if the request was sent by a browser client (HTML)
   */
  boolean originatesFromHtmlClient();

  /**
   * @return the request the current thread works on if it is a {@link IHttpRequest}, else null
   */
  static IHttpRequest current()
  {
    return IRequest.current() instanceof IHttpRequest request ? request : null;
  }
}
