package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

public abstract class ContextAwareRequestHandler
{
  /**
   * Wraps the request handling within a request and response context and provides
   * unhandled Exceptions (runtime or request) to the request before the context is popped.
   * 
   * All, the activities that should be encapsulated within these context operations should be invoked within the
   * template method {@link #handleRequestWithinContext(ch.veltavan.ivy.request.IRequest, ch.veltavan.ivy.request.IResponse) handleRequestWithinContext(request, response)} that is invoked
   * within these operations by the template method.
   */
  public final void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // Non-context requests are rejected before anything is pushed.
    if (request instanceof IContextRequest)
    {
      final IContextRequest contextRequest = (IContextRequest) request;
      Request.pushRequest(contextRequest);
      try
      {
        // The response is pushed inside the outer try, so the request is popped even if the push
        // or the handling fails.
        Response.pushResponse(response);
        try
        {
          handleRequestWithinContext(request, response);
        }
        finally
        {
          // The response is popped before the error is reported. contextRequest.error therefore
          // runs with the request still pushed but without the response.
          Response.popResponse(response);
        }
      }
      catch (RequestException | RuntimeException ex)
      {
        contextRequest.error(ex);
        // The same exception is rethrown after reporting, so callers still see the failure.
        throw ex;
      }
      finally
      {
        // The request is popped last, mirroring the order in which it was pushed.
        Request.popRequest(contextRequest);
      }
    }
    else
    {
      throw new IllegalArgumentException("Request must be an IContextRequest instance: " + request);
    }
  }

  /**
   * This template method should handle the request and will be invoked by {@link #handleRequest(ch.veltavan.ivy.request.IRequest, ch.veltavan.ivy.request.IResponse) handleRequest(request, response)}.
   * The provided request and response will be set as context objects before this template method is called.
   *
   * Subclasses should do the "content work" of their request handling within this operation.
   */
  protected abstract void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException;


}
