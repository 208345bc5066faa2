/*
 * HTTP response for page requests, whose child responses wrap the same servlet response.
 */
package ch.veltavan.ivy.htmldialog.request.impl;

import ch.veltavan.ivy.htmldialog.request.IPageResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.HttpResponse;

import javax.servlet.http.HttpServletResponse;

public class HttpPageResponse extends HttpResponse implements IPageResponse {

  public HttpPageResponse(HttpServletResponse httpResponse)
  {
    super(httpResponse);
  }
  
  @Override
  public IResponse createChildResponse()
  {
    // The child shares this response's servlet response, so output written through the child goes
    // to the same HTTP response.
    return new HttpPageResponse(this.getHttpServletResponse());
  }
}
