/*
 * Response that delegates redirects, commit state and content type to a wrapped servlet response.
 * It falls back to the base response's content type when the servlet response has none set.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("deprecation")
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
    String contentType = httpResponse.getContentType();
    if (contentType != null)
    {
      return contentType;
    }
    else
    {
      return super.getContentType();
    }
  }

  @Override
  public void sendRedirect(String redirectUri) throws IOException
  {
    getHttpServletResponse().sendRedirect(redirectUri);
  }

  @Override
  public IResponse createChildResponse()
  {
    // The child wraps the same servlet response, so child and parent report the same commit state
    // and redirect through the same object.
    return new HttpResponse(httpResponse);
  }

  @Override
  public boolean isCommitted()
  {
    return getHttpServletResponse().isCommitted();
  }
}
