/*
 * Sets Access-Control-Allow-Origin to * on HTTP responses before the rest of the chain runs;
 * non-HTTP responses pass through unchanged.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds Access-Control-Allow-Origin: * header.
 */
public class AccessControlAllowOriginAllowAllFilter implements Filter
{
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, javax.servlet.FilterChain chain)
          throws IOException, ServletException
  {
    if (response instanceof HttpServletResponse)
    {
      var httpResponse = (HttpServletResponse)response;
      // A header set on a committed response would not reach the client, so this throws instead;
      // the filter has to run before anything writes the response.
      if (response.isCommitted())
      {
        throw new ServletException(
                "Unable to add HTTP header '\"Access-Control-Allow-Origin' since response is already committed");
      }
      httpResponse.setHeader("Access-Control-Allow-Origin", "*");
    }
    chain.doFilter(request, response);
  }
}
