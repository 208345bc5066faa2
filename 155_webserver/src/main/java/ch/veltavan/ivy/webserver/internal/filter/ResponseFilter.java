/*
 * Creates the root HTTP response wrapping the servlet response, stores it in the context as
 * IResponse, and runs the rest of the chain inside a ResponseContext for it; subclasses may
 * override createResponse but not doFilter.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.ResponseContext;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class ResponseFilter extends AbstractFilter
{
  @Override
  protected final void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception {
    IResponse response = createResponse(requestContext);
    requestContext.set(IResponse.class, response);

    new ResponseContext(response).executeInContext(chain::next);
  }

  protected IHttpResponse createResponse(HttpRequestContext requestContext) {
    return ResponseFactory.createRootHttpResponse(requestContext.response());
  }
}
