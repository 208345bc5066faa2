package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.request.RequestPath;

/**
 * so that request path filtering may recommence on any layer of the filters
 */
public final class ResetRequestPathFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    // Dropping the stored path lets path parsing start again from the beginning in later filters.
    requestContext.remove(RequestPath.class);
    
    chain.next();
  }
}
