/*
 * Creates responses: a root HTTP response wrapping a servlet response, a plain root response, or,
 * through createResponse, a child of IResponse.current() when one exists.
 */
package ch.veltavan.ivy.request;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.request.impl.HttpResponse;
import ch.veltavan.ivy.request.impl.Response;

import javax.servlet.http.HttpServletResponse;

@PublicAPI
public class ResponseFactory {

  @PublicAPI
  public static IHttpResponse createRootHttpResponse(HttpServletResponse response) {
    return new HttpResponse(response);
  }

  @PublicAPI
  public static IResponse createResponse() {
    var currentResponse = IResponse.current();
    // Without a current response, falls back to a new root.
    if (currentResponse != null) {
      return currentResponse.createChildResponse();
    }
    return createRootResponse();
  }

  @PublicAPI
  public static IResponse createRootResponse() {
    return new Response();
  }

}
