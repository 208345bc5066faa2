/*
 * Gives a test the servlet-level view of a run: the written content, the redirect target, the raw
 * servlet response and the HTTP session. Content and redirect are read only when the engine
 * response is an IHttpResponse whose servlet response is the in-memory BpmClientHttpResponse. The
 * session is read only when the request is an IHttpRequest. In every other case an
 * IllegalStateException is thrown.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.HttpResponse;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HttpResponseImpl implements HttpResponse
{
  private final IResponse response;

  private final IProcessRequest request;

  
  public HttpResponseImpl(IProcessRequest request, IResponse response)
  {
    this.request = request;
    this.response = response;
  }
  
  @Override
  public String content()
  {
    return getHttpServletResponse(this.response).getContent();
  }
  
  @Override
  public String redirectLocation()
  {
    return getHttpServletResponse(this.response).getRedirectLocation();
  }
  
  @Override
  public HttpServletResponse response()
  {
    return getHttpServletResponse(this.response);
  }

  @Override
  public HttpSession session()
  {
    if (request instanceof IHttpRequest)
    {
      return ((IHttpRequest)request).getHttpSession();
    }

    throw new IllegalStateException("Http session not available. Consider using http request.");
  }

  /**
   * Both checks must hold: the response must be an IHttpResponse, and its servlet response must be
   * the in-memory BpmClientHttpResponse. If either fails, the method throws instead of returning
   * null, so content and redirectLocation never return data from a real servlet response.
   */
  private static BpmClientHttpResponse getHttpServletResponse(IResponse response)
  {
    if (response instanceof IHttpResponse)
    {
      var httpResponse = ((IHttpResponse) response).getHttpServletResponse();
      if (httpResponse instanceof BpmClientHttpResponse)
      {
        return (BpmClientHttpResponse)httpResponse;
      }
    }
  
    throw new IllegalStateException("Http response not available. Consider using http request.");
  }

}
