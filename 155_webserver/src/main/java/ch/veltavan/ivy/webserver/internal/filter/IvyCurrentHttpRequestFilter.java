package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.HttpServletRequestContext;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * Runs the rest of the chain with the current HttpServletRequest set in its context.
 */
public class IvyCurrentHttpRequestFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    new HttpServletRequestContext(requestContext.request()).executeInContext(chain::next);
  }
}
