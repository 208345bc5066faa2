/*
 * Keeps a per-thread stack of scope requests and, as an execution context, activates one given
 * request around code run in it. pushContext and popContext delegate to the request itself.
 * current returns the stack's top entry, while getRoot returns its first entry.
 */
package ch.veltavan.ivy.request.di.scope;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class RequestContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<IvyScopeRequest> currentRequest = IvyThreadContext
          .createNewIvyThreadLocalStack("request", true);
  private final IvyScopeRequest request;

  public RequestContext(IvyScopeRequest request)
  {
    this.request = request;
  }

  @Override
  protected void pushContext()
  {
    this.request.pushContext();
  }

  @Override
  protected void popContext()
  {
    this.request.popContext();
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
