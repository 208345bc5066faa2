package ch.veltavan.ivy.request;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A response that is written to an HTTP client.
 */
public interface IHttpResponse extends IResponse
{
  /**
   * @return the servlet response written to
   */
  HttpServletResponse getHttpServletResponse();

  /**
   * @param redirectUri the URI to redirect the client to
   * @throws IOException if the redirect cannot be sent
   */
  void sendRedirect(String redirectUri) throws IOException;

  /**
   * @return true if the status and headers have been written already
   */
  boolean isCommitted();

  /**
   * @return the response the current thread writes if it is a {@link IHttpResponse}, else null
   */
  static IHttpResponse current()
  {
    return IResponse.current() instanceof IHttpResponse response ? response : null;
  }
}
