/*
 * Makes a request the active one on the thread for code run through the execution context. The
 * constructor rejects null and any request that is not an IContextRequest. Both push and pop run
 * under Sudo.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.util.context.AbstractExecutionContext;

/**
 * Switches the thread context to be the given request
 */
public class RequestContext extends AbstractExecutionContext
{
  private final IContextRequest request;

  public RequestContext(IRequest request)
  {
    API.checkParameterNotNull(request, "request");
    if (!(request instanceof IContextRequest))
    {
      throw new IllegalArgumentException("Request must be an IContextRequest instance: " + request);
    }
    this.request = (IContextRequest) request;
  }

  
  @Override
  protected void pushContext()
  {
    Sudo.run(() -> {
      // toString caches the display text before the push.
      request.toString();
      request.pushContext();
    });
  }

  @Override
  protected void popContext()
  {
    Sudo.run(() -> request.popContext());
  }


}
