package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.util.context.AbstractExecutionContext;

import java.util.concurrent.Callable;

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
    // The request is pushed first and the response inside it, so the response is popped before the
    // request.
    return requestContext.callInContext(() -> responseContext.callInContext(executable));
  }

  protected void pushContext()
  {
    // no-op: the nested request and response contexts push themselves
  }

  protected void popContext()
  {
    // no-op: the nested request and response contexts pop themselves
  }
}
