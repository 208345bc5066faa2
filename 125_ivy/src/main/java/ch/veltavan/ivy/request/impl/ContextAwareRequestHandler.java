package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

/**
 * This request handler takes care of the correct pushing and popping of the threadcontext for the
 * Request and the Response.
 * <p>
 * Extensions of this class have to work on the Request and Response contexts. Moreover they should
 * handle Requests of the interface IContextRequest.
 * </p>
 */
public abstract class ContextAwareRequestHandler implements IRequestHandler
{
  @Override
  public final void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    // Requests of any other type are rejected with IllegalArgumentException.
    if (request instanceof IContextRequest)
    {
      IContextRequest contextRequest = (IContextRequest) request;
      Request.pushRequest(contextRequest);
      try
      {
        // The response is pushed inside the request context and popped first, so the stacks unwind
        // in reverse order.
        Response.pushResponse(response);
        try
        {
          handleRequestWithinContext(request, response);
        }
        finally
        {
          Response.popResponse(response);
        }
      }
      catch (RequestException | RuntimeException e)
      {
        // Listeners are told of the failure while the request context is still pushed, then the
        // exception is rethrown unchanged. Errors skip this notification but still pop.
        contextRequest.error(e);
        throw e;
      }
      finally
      {
        Request.popRequest(contextRequest);
      }
    }
    else
    {
      throw new IllegalArgumentException("Request must be an IContextRequest instance: " + request);
    }
  }

  protected abstract void handleRequestWithinContext(IRequest request, IResponse response) throws RequestException;
}
