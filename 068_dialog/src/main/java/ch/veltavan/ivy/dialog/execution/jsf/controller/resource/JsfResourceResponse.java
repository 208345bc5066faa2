/*
 * HTTP response for JSF resources whose child responses wrap the same servlet response, so
 * anything a child writes reaches the same client output.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.HttpResponse;

import javax.servlet.http.HttpServletResponse;

public class JsfResourceResponse extends HttpResponse
{

  public JsfResourceResponse(HttpServletResponse _httpResponse)
  {
    super(_httpResponse);
  }

  @Override
  public IResponse createChildResponse()
  {
    return new JsfResourceResponse(getHttpServletResponse());
  }
}
