package ch.veltavan.ivy.scope.restricted;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * The request context holds the {@link IvyScopeRequest} instances of the current thread.
 * <p>
 * The request context is thread local and supports arbitrary push and pops.
 * </p>
 */
public final class RequestContext extends AbstractExecutionContext
{  
  /**
   * A thread-local stack, so each thread sees only the requests it pushed itself.
   */
  private static final IIvyThreadLocalStack<IvyScopeRequest> currentRequest = IvyThreadContext.createNewIvyThreadLocalStack("request", true); //$NON-NLS-1$

  private final IvyScopeRequest request;

  public RequestContext(IvyScopeRequest request)
  {
    this.request = request;
  }

  /**
   * Delegates to the request, so IvyScopeRequest.popContext can clear the store once the root
   * request leaves.
   */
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
  
  /**
   * Package-private, so only IvyScopeRequest changes the stack.
   */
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
  
  /**
   * The first request pushed on this thread, shared by all nested requests.
   */
  public static IvyScopeRequest getRoot()
  {
    return currentRequest.getFirst();
  }
  
  static boolean isEmpty()
  {
    return currentRequest.isEmpty();
  }
}
