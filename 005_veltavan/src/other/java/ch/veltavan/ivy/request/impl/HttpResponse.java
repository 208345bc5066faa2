/*
 * Response backed by a servlet response, forwarding redirects and the committed state to it.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class HttpResponse extends Response implements IHttpResponse
{
  private final HttpServletResponse httpResponse;

  public HttpResponse(HttpServletResponse httpResponse)
  {
    this.httpResponse = httpResponse;
  }

  @Override
  public HttpServletResponse getHttpServletResponse()
  {
    return this.httpResponse;
  }

  @Override
  public String getContentType()
  {
    // A content type set on the servlet response wins; the value kept by the base Response applies
    // only when this one is null.
    String contentType = this.httpResponse.getContentType();
    if (contentType != null)
    {
      return contentType;
    }
    return super.getContentType();
  }

  @Override
  public void sendRedirect(String redirectUri) throws IOException
  {
    getHttpServletResponse().sendRedirect(redirectUri);
  }

  @Override
  public IResponse createChildResponse()
  {
    // The child wraps the same servlet response, so whatever the child writes or redirects lands
    // in the same HTTP reply.
    return new HttpResponse(this.httpResponse);
  }

  @Override
  public boolean isCommitted()
  {
    // Per the servlet API, headers and status can no longer change once the response is committed.
    return getHttpServletResponse().isCommitted();
  }
}
