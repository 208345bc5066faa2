/*
 * Walks an exception and its cause chain, asking type-specific hooks for a value. The first
 * non-null answer wins; otherwise the next cause is tried, and getDefaultValue is used once the
 * chain ends. Subclasses override the hooks, and ResponseVisitor uses this to map any throwable to
 * a JAX-RS Response.
 */
package ch.veltavan.ivy.webserver.rest.exception;

import ch.veltavan.ivy.request.RequestException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ExceptionVisitor<T> {

  T visit(Throwable exception) {
    T result = visitException(exception);
    if (result != null) {
      return result;
    }
    Throwable cause = exception.getCause();
    if (cause != null) {
      return visit(cause);
    }
    return getDefaultValue();
  }

  private T visitException(Throwable exception) {
    // RequestException is checked first. Either matched type bypasses visitThrowable, so a null
    // from its hook moves straight on to the cause.
    if (exception instanceof RequestException rex) {
      return visitRequestException(rex);
    } else if (exception instanceof WebApplicationException wex) {
      return visitWebApplicationException(wex);
    }
    return visitThrowable(exception);
  }

  protected T getDefaultValue() {
    return null;
  }

  protected T visitThrowable(Throwable throwable) {
    return null;
  }

  protected T visitWebApplicationException(WebApplicationException exception) {
    return null;
  }

  protected T visitRequestException(RequestException exception) {
    return null;
  }

  /**
   * Example: a RuntimeException wrapping a WebApplicationException with status 404 gets null from
   * visitThrowable, and its cause then yields that 404 response. A chain holding neither type ends
   * in a 500.
   */
  private static class ResponseVisitor extends ExceptionVisitor<Response> {

    @Override
    public Response visitWebApplicationException(WebApplicationException exception) {
      return exception.getResponse();
    }

    @Override
    public Response visitRequestException(RequestException exception) {
      return Response.status(exception.getHttpErrorCode()).build();
    }

    @Override
    protected Response getDefaultValue() {
      return Response.serverError().build();
    }
  }

  public static int getStatusCodeFor(Throwable exception) {
    return getResponseFor(exception).getStatus();
  }

  static Response getResponseFor(Throwable exception) {
    return new ResponseVisitor().visit(exception);
  }
}
