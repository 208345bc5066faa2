/*
 * Keeps a per-thread stack of IvyScopeRequest instances. An instance of this class wraps one
 * request, and its inherited push and pop hooks delegate to that request. The request then calls
 * the package-private static push and pop here. current reads the stack's current entry, and
 * getRoot reads the entry returned by getFirst.
 */
package ch.veltavan.ivy.request.di.scope;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class RequestContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<IvyScopeRequest> currentRequest = IvyThreadContext.createNewIvyThreadLocalStack("request", true);

  private final IvyScopeRequest request;

  public RequestContext(IvyScopeRequest request)
  {
    this.request = request;
  }

  @Override
  protected void pushContext()
  {
    request.pushContext();
  }

  @Override
  protected void popContext()
  {
    request.popContext();
  }

  static void push(IvyScopeRequest request)
  {
    currentRequest.push(request);
  }

  static IvyScopeRequest pop()
  {
    return currentRequest.pop();
  }

  public static IvyScopeRequest current()
  {
    return currentRequest.get();
  }

  public static IvyScopeRequest getRoot()
  {
    return currentRequest.getFirst();
  }

  static boolean isEmpty()
  {
    return currentRequest.isEmpty();
  }

}
