package ch.veltavan.ivy.request;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the HTTP servlet request that the current thread serves, in a thread local stack.
 */
public final class HttpServletRequestContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<HttpServletRequest> currentRequest = IvyThreadContext.<HttpServletRequest>createNewIvyThreadLocalStack("httpServletRequest", false);
  private final HttpServletRequest request;

  public HttpServletRequestContext(HttpServletRequest request)
  {
    this.request = request;
  }

  @Override
  protected void pushContext()
  {
    currentRequest.push(request);
  }

  @Override
  protected void popContext()
  {
    currentRequest.pop();
  }

  /**
   * @return the servlet request the current thread serves, or null if it serves none
   */
  public static HttpServletRequest current()
  {
    return currentRequest.get();
  }
}
