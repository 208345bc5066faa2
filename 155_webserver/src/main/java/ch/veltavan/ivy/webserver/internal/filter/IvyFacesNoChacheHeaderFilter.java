package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * Adds header "Cache-Control" with value "no-cache, no-store, must-revalidate" which prevents the browser from
 * caching the response.
 */
public class IvyFacesNoChacheHeaderFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    requestContext.response().addHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    chain.next();
  }
}
