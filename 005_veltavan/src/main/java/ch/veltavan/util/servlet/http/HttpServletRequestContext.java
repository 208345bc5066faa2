package ch.veltavan.util.servlet.http;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Provides the http servlet request for this context.
 */
public final class HttpServletRequestContext extends AbstractExecutionContext
{
  /**
   * Per-thread stack, so nested contexts restore the outer request on pop. The formatter renders
   * an entry as e.g. "HTTP GET /path".
   */
  private static final IIvyThreadLocalStack<HttpServletRequest> currentServletRequest = IvyThreadContext.createNewIvyThreadLocalStack("servletRequest", false, HttpServletRequestContext::format);
  private final HttpServletRequest servletRequest;

  private static void format(Object value, StringBuilder builder)
  {
    // Unchecked cast; only servlet requests are pushed onto this stack.
    var request = (HttpServletRequest)value;
    if (request == null)
    {
      // No request pushed: printed as "null", like the other thread context formatters.
      builder.append(request);
      return;
    }
    builder.append("HTTP "); //$NON-NLS-1$
    builder.append(request.getMethod());
    builder.append(' ');
    builder.append(request.getRequestURI());
  }

  /**
   * Creates a new http servlet request Execution Context for the specified http servlet request
   * @param servletRequest the http servlet request
   */
  public HttpServletRequestContext(HttpServletRequest servletRequest)
  {
    this.servletRequest = servletRequest;
  }

  @Override
  protected void pushContext()
  {
    // Every push must be matched by popContext, or later current() calls on this thread see a
    // stale request.
    currentServletRequest.push(servletRequest);
  }

  @Override
  protected void popContext()
  {
    currentServletRequest.pop();
  }

  /**
   * The servlet request object for this context.
   * @return this context's servlet request
   */
  public static HttpServletRequest current()
  {
    return currentServletRequest.get();
  }

}
