/*
 * Lets a request continue down the chain only when its remote address is one of the local host
 * addresses. Any other caller gets a forbidden request exception, and the chain stops.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.util.net.NetworkUtil;

import javax.servlet.http.HttpServletRequest;

public final class AllowLocalHostOnlyFilter extends AbstractFilter
{
  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    if (isLocalHostRequest(requestContext.request()))
    {
      chain.next();
    }
    else
    {
      throw RequestException.forbidden()
              .message("This uri must not be called from remote hosts")
              .build();
    }
  }

  private static boolean isLocalHostRequest(HttpServletRequest request)
  {
    // Exact string match against the remote address as the container reports it.
    return NetworkUtil.LOCAL_HOST_ADDRESSES.contains(request.getRemoteAddr());
  }
}
