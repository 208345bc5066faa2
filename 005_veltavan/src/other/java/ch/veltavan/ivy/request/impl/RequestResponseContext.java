/*
 * Runs code with both a request and a response active by nesting a response context inside a
 * request context, so the response is pushed after the request and popped before it.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.context.AbstractExecutionContext;

import java.util.concurrent.Callable;

/**
 * Set both request and response active in thread context.
 */
public class RequestResponseContext extends AbstractExecutionContext
{
  
  private final RequestContext requestContext;
  private final ResponseContext responseContext;

  public RequestResponseContext(IRequest request, IResponse response)
  {
    this.requestContext = new RequestContext(request);
    this.responseContext = new ResponseContext(response);
  }

  @Override
  public <T> T callInContext(Callable<T> executable) throws Exception
  {
    // The request is pushed on the outside, and the response wraps only the given callable.
    return requestContext.callInContext(() -> responseContext.callInContext(executable));
  }
  
  /**
   * Empty because callInContext does the pushing through the two nested contexts.
   */
  @Override
  protected void pushContext()
  {
    
  }

  @Override
  protected void popContext()
  {
  
  }

}
