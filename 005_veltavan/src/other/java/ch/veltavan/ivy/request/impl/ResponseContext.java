package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * This thread context supports that the response can be switched in for a given
 * code fragment. The contexts will cascade. This means, the calls can change the response
 * for a sub-block in their code. The owner can safely and silently 'restore' its context.
 */
public final class ResponseContext extends AbstractExecutionContext
{
  /**
   * Per-thread stack, so nested ResponseContexts restore the outer response when they end.
   */
  private static final IIvyThreadLocalStack<IResponse> currentResponse = IvyThreadContext.createNewIvyThreadLocalStack("response", false);
  private final IResponse response;
  
  public ResponseContext(IResponse response)
  {
    this.response = response;
  }

  @Override
  protected void pushContext()
  {
    push(response);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  /**
   * Only Response instances are accepted; any other IResponse fails the cast. The value returned
   * by the stack push is stored as the response's parent.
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
   * @return the current response of this thread
   */
  public static IResponse get()
  {
    return currentResponse.get();
  }
}
