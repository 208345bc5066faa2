/*
 * Runs the rest of the filter chain inside Sudo.execute, passing the request context and chain on
 * unchanged.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public class IvyExecuteAsSystemFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    Sudo.execute(chain::next);
  }
}
