/*
 * Walks an exception and its cause chain and turns the first exception that yields a non-null
 * value into a result of type T. Subclasses override only the hooks they need. Unoverridden hooks
 * return null, which sends visit on to the cause. The nested ResponseVisitor derives an HTTP
 * Response from any Throwable, and the two static helpers expose it.
 */
package ch.veltavan.ivy.webserver.internal.rest.exception;

import ch.veltavan.ivy.request.RequestException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ExceptionVisitor<T>
{
  /**
   * Produces the exception's own response for JAX-RS exceptions and the request's error code for
   * RequestException. Any other throwable returns null, so its cause is examined. For example, a
   * RuntimeException wrapping a NotFoundException yields the 404 response of the cause. A chain
   * with no match ends in a plain 500.
   */
  private static class ResponseVisitor extends ExceptionVisitor<Response>
  {
    @Override
    public Response visitWebApplicationException(WebApplicationException exception)
    {
      return exception.getResponse();
    }

    @Override
    public Response visitRequestException(RequestException exception)
    {
      return Response.status(exception.getHttpErrorCode()).build();
    }

    @Override
    protected Response getDefaultValue()
    {
      return Response.serverError().build();
    }
  }

  T visit(Throwable exception)
  {
    T result = null;
    // RequestException is tested first, so an exception that is both types is handled as a
    // RequestException.
    if (exception instanceof RequestException)
    {
      result = visitRequestException((RequestException) exception);
    }
    else if (exception instanceof WebApplicationException)
    {
      result = visitWebApplicationException((WebApplicationException) exception);
    }
    else
    {
      result = visitThrowable(exception);
    }

    // A non-null result stops the walk even when deeper causes would also match. The default value
    // is used only after the last cause returns null.
    if (result != null)
    {
      return result;
    }
    else if (exception.getCause() != null)
    {
      return visit(exception.getCause());
    }

    return getDefaultValue();
  }

  protected T getDefaultValue()
  {
    return null;
  }

  protected T visitThrowable(Throwable throwable)
  {
    return null;
  }

  protected T visitWebApplicationException(WebApplicationException exception)
  {
    return null;
  }

  protected T visitRequestException(RequestException exception)
  {
    return null;
  }

  public static int getStatusCodeFor(Throwable exception)
  {
    return getResponseFor(exception).getStatus();
  }

  static Response getResponseFor(Throwable exception)
  {
    return new ResponseVisitor().visit(exception);
  }
}
