package ch.veltavan.util.servlet.http;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import jakarta.servlet.http.HttpServletResponse;

/**
 * Provides the http servlet response for this context.
 */
public final class HttpServletResponseContext extends AbstractExecutionContext
{
  /**
   * Per-thread stack, so a nested context exposes its response until popped, then the outer one
   * again.
   */
  private static final IIvyThreadLocalStack<HttpServletResponse> CURRENT =
          IvyThreadContext.createNewIvyThreadLocalStack("servleResponse", false, HttpServletResponseContext::format);

  private final HttpServletResponse servletResponse;

  private static void format(Object value, StringBuilder builder)
  {
    // Fixed label only, unlike the request context, which shows method and URI.
    builder.append("HTTP Response"); //$NON-NLS-1$
  }

  /**
   * Creates a new http servlet response Execution Context for the specified http servlet response
   * @param servletResponse the http servlet response
   */
  public HttpServletResponseContext(HttpServletResponse servletResponse)
  {
    this.servletResponse = servletResponse;
  }

  @Override
  protected void pushContext()
  {
    // Must be matched by popContext so the stack stays balanced on this thread.
    CURRENT.push(servletResponse);
  }

  @Override
  protected void popContext()
  {
    CURRENT.pop();
  }

  /**
   * The servlet response object for this context.
   * @return this context's servlet response
   */
  public static HttpServletResponse current()
  {
    return CURRENT.get();
  }

}
