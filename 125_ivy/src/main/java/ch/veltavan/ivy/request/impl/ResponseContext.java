/*
 * Keeps the current response on a per-thread stack and, as an execution context, pushes one
 * response on entry and pops it on exit.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class ResponseContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<IResponse> currentResponse = IvyThreadContext.<IResponse>createNewIvyThreadLocalStack("response", false);
  private final IResponse response;

  public ResponseContext(IResponse response)
  {
    this.response = response;
  }
  
  protected void pushContext()
  {
    push(response);
  }
  
  protected void popContext()
  {
    pop();
  }
  
  /**
   * The value returned by the stack push becomes the response's parent, so only Response instances
   * can be pushed.
   */
  static void push(IResponse response)
  {
    ((Response) response).setParentResponse(currentResponse.push(response));
  }

  static void pop()
  {
    currentResponse.pop();
  }

  /**
   * Returns the response at the top of this thread's stack.
   */
  public static IResponse get()
  {
    return currentResponse.get();
  }

}
