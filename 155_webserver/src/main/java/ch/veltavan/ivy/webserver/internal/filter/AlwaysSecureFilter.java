/*
 * Passes the rest of the chain a Tomcat RemoteIpFilter.XForwardedRequest with setSecure(true), so
 * later code sees every request as secure whatever the real connection was.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.filters.RemoteIpFilter;

public class AlwaysSecureFilter implements Filter
{
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, javax.servlet.FilterChain chain)
          throws IOException, ServletException
  {
    var xRequest = getOrCreateXForwardedRequest(request);
    xRequest.setSecure(true);
    chain.doFilter(xRequest, response);
  }

  private static RemoteIpFilter.XForwardedRequest getOrCreateXForwardedRequest(ServletRequest request)
  {
    // Reuses a wrapper made by an earlier RemoteIpFilter, keeping its other overrides and adding
    // no second wrapping layer.
    if (request instanceof RemoteIpFilter.XForwardedRequest)
    {
      return (RemoteIpFilter.XForwardedRequest) request;
    }
    else
    {
      // The cast is unchecked, so a non-HTTP request fails here with a ClassCastException.
      return new RemoteIpFilter.XForwardedRequest((HttpServletRequest) request);
    }
  }
}
