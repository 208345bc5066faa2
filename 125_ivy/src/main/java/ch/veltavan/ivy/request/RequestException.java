/*
 * Carries the request, the response, an HTTP error code and a map of extra arguments alongside the
 * message and cause of an IvyException. Instances come from the protected constructor. The static
 * factories hand off to RequestExceptionBuilder with one entry point per status kind, so callers
 * start from a builder instead of calling the constructor.
 */
package ch.veltavan.ivy.request;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.util.IvyException;

import java.util.Map;

/**
 * A request exception is an exception with request specific informations
 */
@PublicAPI
public class RequestException extends IvyException {

  /**
   * UID
   */
  private static final long serialVersionUID = -7557241719493713671L;

  private final IRequest request;
  private final IResponse response;
  /**
   * Stored as a plain int; the constructor takes any value without checking it against HTTP status
   * ranges.
   */
  private final int httpErrorCode;
  private final Map<String, Object> arguments;

  protected RequestException(Throwable cause, IRequest request, IResponse response,  int httpErrorCode, String message, Map<String, Object> arguments) {
    super(message, cause);
    this.request = request;
    this.response = response;
    this.httpErrorCode = httpErrorCode;
    // Map.copyOf takes an unmodifiable snapshot, so later changes to the caller's map don't show
    // through arguments(). It throws NullPointerException if the map, any key or any value is
    // null.
    this.arguments = Map.copyOf(arguments);
  }

  /**
   * calculated request since it was never dispatched yet
   */
  public IRequest getRequest() {
    return request;
  }

  /**
   * the response that should have returned to the client if no exception would have been
   * thrown
   */
  public IResponse getResponse() {
    return response;
  }

  /**
   * error information for HTTP response
   */
  public int getHttpErrorCode() {
    return httpErrorCode;
  }

  public Map<String, Object> arguments() {
    return this.arguments;
  }

  public static RequestExceptionBuilder notFound() {
    return RequestExceptionBuilder.notFound();
  }

  public static RequestExceptionBuilder badRequest() {
    return RequestExceptionBuilder.badRequest();
  }

  public static RequestExceptionBuilder forbidden() {
    return RequestExceptionBuilder.forbidden();
  }

  public static RequestExceptionBuilder unauthorized() {
    return RequestExceptionBuilder.unauthorized();
  }

  public static RequestExceptionBuilder serviceUnavailable() {
    return RequestExceptionBuilder.serviceUnavailable();
  }

  public static RequestExceptionBuilder internalServerError() {
    return RequestExceptionBuilder.internalServerError();
  }

  public static RequestExceptionBuilder internalServerError(Throwable cause) {
    return RequestExceptionBuilder.internalServerError(cause);
  }

  public static RequestExceptionBuilder internalServerError(Throwable cause, IRequest request, IResponse response) {
    return RequestExceptionBuilder.internalServerError(cause, request, response);
  }

}
