/*
 * Walks the parent chain of a request or response to find the nearest HTTP-level or given-type
 * match, starting with the object itself. A null start, or a chain with no match, yields null, or
 * an empty Optional for the servlet response.
 */
package ch.veltavan.ivy.request;

import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

public class RequestUtil {
  public static IHttpRequest getHttpRequest(IRequest request) {
    if (request == null) {
      return null;
    }
    if (request instanceof IHttpRequest) {
      return (IHttpRequest)request;
    }
    // Recurses until it finds a match or reaches a null parent.
    return getHttpRequest(request.getParentRequest());
  }
  
  @SuppressWarnings("unchecked")
  public static <T extends IRequest> T getRequest(Class<T> type, IRequest request) {
    IRequest currentRequest = request;
    while (currentRequest != null) {
      if (type.isInstance(currentRequest)) {
        return (T)currentRequest;
      }
      currentRequest = currentRequest.getParentRequest();
    }
    return null;
  }
  
  public static IHttpResponse getHttpResponse(IResponse response) {
    if (response == null) {
      return null;
    }
    if (response instanceof IHttpResponse) {
      return (IHttpResponse)response;
    }
    return getHttpResponse(response.getParentResponse());
  }

  public static Optional<HttpServletResponse> getHttpServletResponse(IResponse response) {
    IHttpResponse httpResponse = getHttpResponse(response);
    if (httpResponse == null) {
      return Optional.empty();
    }
    return Optional.of(httpResponse.getHttpServletResponse());
  }
}
