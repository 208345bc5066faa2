/*
 * Execution context that pushes one request on entry and pops it on exit. The constructor rejects
 * null and any request that does not implement IContextRequest.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.util.context.AbstractExecutionContext;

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

  protected void pushContext()
  {
    // Builds and caches the display string before pushing, as Request.pushRequest does.
    request.toString();
    request.pushContext();
  }

  protected void popContext()
  {
    request.popContext();
  }
}
