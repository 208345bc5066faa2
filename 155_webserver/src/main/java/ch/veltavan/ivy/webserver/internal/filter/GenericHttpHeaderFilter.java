/*
 * Sets fixed response headers from the filter's init parameters: each parameter name becomes a
 * header name and its value the header value. They are applied to every HTTP response before the
 * chain continues.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class GenericHttpHeaderFilter implements Filter
{
  private Map<String, String> headers;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // Built once in init; with no init parameters the map is empty and no header is set.
    headers = Collections.list(filterConfig.getInitParameterNames())
            .stream()
            .collect(Collectors.toMap(name -> name, name -> filterConfig.getInitParameter(name)));
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, javax.servlet.FilterChain chain)
          throws IOException, ServletException
  {
    if (response instanceof HttpServletResponse)
    {
      var httpResponse = (HttpServletResponse)response;
      if (response.isCommitted())
      {
        throw new ServletException(
                "Unable to add HTTP headers since response is already committed on entry to GenericHttpHeaderFilter");
      }
      // setHeader replaces an earlier value of the same header instead of adding a second one.
      headers.forEach((name, value) -> httpResponse.setHeader(name, value));
    }
    chain.doFilter(request, response);
  }
}
