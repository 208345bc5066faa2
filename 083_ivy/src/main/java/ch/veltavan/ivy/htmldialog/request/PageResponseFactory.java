package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.htmldialog.request.impl.HttpPageResponse;

import javax.servlet.http.HttpServletResponse;

/**
 * This factory can be used to create page responses.
 */
public class PageResponseFactory
{
  /**
   * This method creates a new page response for a http response.
   * 
   * @param response the http response to wrap
   * @return the page response
   */
  public static IPageResponse createHttpPageResponse(HttpServletResponse response)
  {
    // Each call wraps the response in a new HttpPageResponse; nothing is cached.
    return new HttpPageResponse(response);
  }
}
