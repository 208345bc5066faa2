/*
 * Walks a throwable and its cause chain, letting subclasses map the first exception they recognise
 * to a result of type T. visit checks RequestException first, then WebApplicationException, then
 * any other Throwable. A null result moves on to the cause, and getDefaultValue answers once the
 * chain ends. The nested ResponseVisitor uses this to turn an exception into an HTTP Response.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.request.RequestException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * This class implements the visitor pattern on an exception.
 * 
 * <p>
 * Good for gathering information how to deal with a specific
 * exception or its causes.
 *
 * @param <T> the result type of this visitor (Boolean, String, ...)
 */
public class ExceptionVisitor<T>
{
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
    if (exception instanceof RequestException)
    {
      result = visitRequestException((RequestException)exception);
    }
    else if (exception instanceof WebApplicationException)
    {
      result = visitWebApplicationException((WebApplicationException)exception);
    }
    else
    {
      result = visitThrowable(exception);
    }
    // A non-null result stops the walk, so the outermost recognised exception decides: a
    // WebApplicationException wrapping a RequestException yields the wrapper's own response.
    if (result != null)
    {
      return result;
    }
    if (exception.getCause() != null)
    {
      return visit(exception.getCause());
    }
    
    // Only reached when no exception in the chain gave a result; ResponseVisitor's override makes
    // this a 500 server error.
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
