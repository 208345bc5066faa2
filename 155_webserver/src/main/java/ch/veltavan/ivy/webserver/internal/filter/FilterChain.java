package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.io.IOException;

import javax.servlet.ServletException;

public class FilterChain
{
  private final javax.servlet.FilterChain filterChain;
  private final HttpRequestContext requestContext;

  FilterChain(HttpRequestContext requestContext, javax.servlet.FilterChain filterChain)
  {
    this.requestContext = requestContext;
    this.filterChain = filterChain;
  }

  /**
   * Copy constructor, wraps the original chain with an updated request context
   */
  public FilterChain(HttpRequestContext requestContext, FilterChain originalChain)
  {
    this.requestContext = requestContext;
    this.filterChain = originalChain.filterChain;
  }

  /**
   * Invokes the next filter in this chain
   */
  public void next() throws IOException, ServletException
  {
    filterChain.doFilter(requestContext.request(), requestContext.response());
  }

}
