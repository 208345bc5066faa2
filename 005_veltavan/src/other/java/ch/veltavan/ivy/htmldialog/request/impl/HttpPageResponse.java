/*
 * Page response backed by a servlet response.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.htmldialog.request.IPageResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.HttpResponse;

import jakarta.servlet.http.HttpServletResponse;

public class HttpPageResponse extends HttpResponse implements IPageResponse
{

  public HttpPageResponse(HttpServletResponse httpResponse)
  {
    super(httpResponse);
  }

  @Override
  public IResponse createChildResponse()
  {
    // The child wraps the same HttpServletResponse as its parent, so both write to one HTTP
    // response.
    return new HttpPageResponse(getHttpServletResponse());
  }

}
