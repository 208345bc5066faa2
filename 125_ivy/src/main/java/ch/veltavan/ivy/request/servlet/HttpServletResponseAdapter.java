package ch.veltavan.ivy.request.servlet;

import javax.servlet.http.HttpServletResponseWrapper;

import ch.veltavan.ivy.request.restricted.DummyResponse;

/**
 * A servlet response that no client receives, for requests that the engine runs itself. Every
 * method goes to a {@link DummyResponse}, which ignores headers, redirects and errors and throws
 * the written content away. Subclasses override what they want to keep, e.g.
 * {@link #sendRedirect(String)} or {@link #getWriter()}.
 */
public class HttpServletResponseAdapter extends HttpServletResponseWrapper
{
  public HttpServletResponseAdapter()
  {
    super(new DummyResponse());
  }
}
